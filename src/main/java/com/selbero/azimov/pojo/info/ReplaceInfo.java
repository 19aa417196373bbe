package com.selbero.azimov.pojo.info;

import android.support.v4.app.Fragment;

import com.selbero.azimov.pojo.Nav;

/**
 * Bus event: show the screen of a navigation.
 */
public class ReplaceInfo {

    private final Nav mNav;
    private Fragment mReplacement;
    /**
     * -1 until a drawer row sets it.
     */
    private int mMenuItemSerial = -1;

    /**
     * @param nav the navigation to show
     */
    public ReplaceInfo(Nav nav) {
        mNav = nav;
    }

    /**
     * @param nav      the navigation of the screen
     * @param fragment the screen, already made
     */
    public ReplaceInfo(Nav nav, Fragment fragment) {
        mNav = nav;
        mReplacement = fragment;
    }

    /**
     * @return the navigation
     */
    public Nav getNav() {
        return mNav;
    }

    /**
     * Makes the screen the first time it is asked for; the same fragment is returned afterwards.
     *
     * @return the screen, or null when the navigation names no screen that exists
     */
    public Fragment getReplacement() {
        // If fragment() returns null, nothing is stored and the next call asks again. With a null
        // nav and no fragment given, this stays null.
        if (mReplacement == null && mNav != null) {
            mReplacement = mNav.fragment();
        }
        return mReplacement;
    }

    /**
     * @param serial serial of the drawer row that posted this
     */
    public void setMenuItemSerial(int serial) {
        // Only set by a drawer row; other posts keep -1.
        mMenuItemSerial = serial;
    }

    /**
     * @return serial of the drawer row that posted this, or -1
     */
    public int getMenuItemSerial() {
        return mMenuItemSerial;
    }
}
