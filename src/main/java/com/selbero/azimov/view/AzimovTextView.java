/*
 * A TextView that, outside a layout editor preview, takes its typeface from CustomFont through the
 * shared init step.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.CustomFont;

/**
 * A text view in the app's font; made in code it also takes the theme's text colour.
 */
public class AzimovTextView extends TextView {

    public AzimovTextView(Context context) {
        super(context);
        // Only this code-made constructor sets the colour; a view inflated from XML keeps the
        // colour its attributes or style give.
        setTextColor(Theme.getColor(context, R.color.text_color));
        init(context);
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A layout editor preview builds the view in edit mode, and there the font is not applied.
        if (!isInEditMode()) {
            CustomFont.getInstance(context).applyfont(this);
        }
    }
}
