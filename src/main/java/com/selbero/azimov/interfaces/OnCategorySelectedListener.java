package com.selbero.azimov.interfaces;

/**
 * Told when a row of a category list is chosen; the host decides what to open.
 */
public interface OnCategorySelectedListener {

    /**
     * @param serial              the serial of the category, -1 for the "all" row
     * @param allLeavesInCategory true to list every item under the category instead of its
     *                            sub-categories
     */
    void onCategorySelected(long serial, boolean allLeavesInCategory);
}
