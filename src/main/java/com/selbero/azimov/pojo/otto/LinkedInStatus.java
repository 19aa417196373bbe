package com.selbero.azimov.pojo.otto;

/**
 * Bus event posted when the LinkedIn login status has changed.
 */
public class LinkedInStatus {

    /**
     * True when the user is logged in after the change.
     */
    public final boolean mLoggedIn;

    public LinkedInStatus(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }
}
