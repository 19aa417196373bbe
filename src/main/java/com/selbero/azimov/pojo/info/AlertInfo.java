package com.selbero.azimov.pojo.info;

import com.selbero.azimov.pojo.Nav;

/**
 * Bus event: show the alert of a navigation.
 */
public class AlertInfo {

    private final Nav mNav;

    /**
     * @param nav the navigation holding the alert
     */
    public AlertInfo(Nav nav) {
        // Kept as given; getNav returns it unchanged, even when null.
        mNav = nav;
    }

    /**
     * @return the navigation holding the alert
     */
    public Nav getNav() {
        return mNav;
    }
}
