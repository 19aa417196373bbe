package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * Styles the bars of buttons at the bottom of screens.
 */
public final class BottomBarUtil {

    private BottomBarUtil() {
    }

    /**
     * Gives the bar the theme's bottom bar background and its texts the bottom bar text colour.
     */
    public static void styleBottomBar(ViewGroup bar) {
        // The colours are looked up again on every call, so restyling a bar picks up the current
        // theme.
        bar.setBackgroundColor(Theme.getColor(bar.getContext(), R.color.bottom_bar_background));
        colourTexts(bar, Theme.getColor(bar.getContext(), R.color.bottom_bar_textColor));
    }

    /**
     * The search goes down nested groups at any depth. Every TextView subclass, such as Button, is
     * coloured as well.
     */
    private static void colourTexts(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                colourTexts((ViewGroup) child, color);
            }
        }
    }
}
