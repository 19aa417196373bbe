/*
 * A Button that, outside a layout editor preview, takes its typeface from CustomFont; each of its
 * three constructors ends in the same init step.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.selbero.azimov.util.CustomFont;

/**
 * A button in the app's font.
 */
public class AzimovButton extends Button {

    public AzimovButton(Context context) {
        super(context);
        init(context);
    }

    public AzimovButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AzimovButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
