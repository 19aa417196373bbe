/*
 * Stand-in for com.makeramen.RoundedImageView: the served roundedimageview library keeps this
 * class in com.makeramen.roundedimageview, while the app's code and layouts name it here, so this
 * is that served class under the older name.
 */
package com.makeramen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served RoundedImageView, inflated from layouts under this name.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    /**
     * Used when the view is inflated from a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
