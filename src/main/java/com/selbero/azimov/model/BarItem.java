package com.selbero.azimov.model;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;

/**
 * A button of a bar at the bottom of a screen: a title, an optional icon above it, and what a
 * tap does. Made with a BarItemBuilder.
 */
public class BarItem {

    private final View mView;

    private BarItem(View view) {
        mView = view;
    }

    /**
     * Builds a bar button and adds it to its bar.
     */
    public static class BarItemBuilder {

        private final String mTitle;
        private final Drawable mIcon;
        private View.OnClickListener mListener;
        private ViewGroup mBar;

        /**
         * @param title the button's text
         * @param icon  the icon above the text, or null
         */
        public BarItemBuilder(String title, Drawable icon) {
            mTitle = title;
            mIcon = icon;
        }

        /**
         * What a tap on the button does.
         */
        public BarItemBuilder onClickListener(View.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The bar the button goes into, sharing its width with the other buttons.
         */
        public BarItemBuilder addToBar(ViewGroup bar) {
            mBar = bar;
            return this;
        }

        /**
         * @return the button, added to its bar if one was given
         */
        public BarItem build() {
            // The context comes from the bar, so call addToBar before build.
            TextView button = new AzimovTextView(mBar != null ? mBar.getContext() : null);
            button.setText(mTitle);
            button.setGravity(Gravity.CENTER);
            // The same padding on all four sides, e.g. 10 dp is 20 px at a density of 2.
            int padding = Util.dpToPixel(10);
            button.setPadding(padding, padding, padding, padding);
            button.setTextColor(Theme.getColor(button.getContext(), R.color.bottom_bar_textColor));
            // The icon goes in the top slot, above the text; a null icon leaves text only.
            button.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
            button.setOnClickListener(mListener);
            if (mBar != null) {
                // Width 0 with weight 1 makes the buttons share the bar's width equally, e.g. four
                // buttons take a quarter each.
                mBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            return new BarItem(button);
        }
    }
}
