package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates the rows of a ShowAllLayout.
 */
public interface ShowMoreViewCreator {

    /**
     * @param index  the index of the item
     * @param parent the layout the row goes in
     * @return the row of the item
     */
    public View createView(int index, ViewGroup parent);

    /**
     * @return a divider to put below a row
     */
    public View createDivider();
}
