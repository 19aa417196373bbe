package com.selbero.azimov.interfaces;

/**
 * A screen that may handle the back key itself.
 */
public interface OnBackPressListener {

    /**
     * @return true when the back press was handled here
     */
    boolean onBackPress();
}
