package com.selbero.azimov.pojo;

import android.view.View;

/**
 * A button of an in-app notification: its label and what a tap does.
 */
public class InteractiveNotifAction {

    private final String mLabel;
    private final View.OnClickListener mOnClickListener;

    /**
     * Both values are kept as given, with no checks.
     */
    public InteractiveNotifAction(String label, View.OnClickListener onClickListener) {
        mLabel = label;
        mOnClickListener = onClickListener;
    }

    /**
     * The button's text.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * What a tap on the button does.
     */
    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
