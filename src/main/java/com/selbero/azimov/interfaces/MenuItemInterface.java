package com.selbero.azimov.interfaces;

import android.view.View;

/**
 * A row of the navigation drawer.
 */
public interface MenuItemInterface {

    /**
     * @return the row view
     */
    View getView();

    /**
     * Refreshes the row's content.
     */
    void refreshView();

    /**
     * Registers the row on the bus.
     */
    void register();

    /**
     * Unregisters the row from the bus.
     */
    void unregister();

    /**
     * Sets the colour of the row's text.
     */
    void setTextColor(int color);
}
