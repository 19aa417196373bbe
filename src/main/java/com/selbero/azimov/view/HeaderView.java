/*
 * A vertical LinearLayout whose first child is a title text view built in code, in caps, sized
 * from a dimension resource, and reachable by its id or by getTitleView.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * A section header: a band holding the section's title (R.id.detail_item_title), and any line
 * added under it.
 */
public class HeaderView extends LinearLayout {

    private TextView mTitle;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTitle = new AzimovTextView(context);
        // The id lets code find the title with findViewById.
        mTitle.setId(R.id.detail_item_title);
        mTitle.setAllCaps(true);
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.text_size_header));
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The title's text view.
     */
    public TextView getTitleView() {
        return mTitle;
    }
}
