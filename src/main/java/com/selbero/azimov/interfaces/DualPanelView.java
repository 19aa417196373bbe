package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selbero.azimov.enums.Side;
import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * The activity that shows a master and a slave panel.
 */
public interface DualPanelView {

    /**
     * @return the fragment shown on the given side, or null
     */
    Fragment getFragmentBySide(Side side);

    /**
     * @return true when the layout has the master frame
     */
    boolean hasHelper();

    /**
     * Shows or hides the master panel.
     */
    void showMaster(boolean value);

    /**
     * @return the navigation the activity was started with, or null
     */
    ReplaceInfo getInfoFromExtras();

    /**
     * @return the activity
     */
    Activity getActivity();

    /**
     * Shows or hides the slave panel.
     */
    void showSlave(boolean value);

    /**
     * @return the scroll position of the drawer list
     */
    int getDrawerScrollPosition();

    /**
     * Opens a newly downloaded database.
     */
    void switchDB();
}
