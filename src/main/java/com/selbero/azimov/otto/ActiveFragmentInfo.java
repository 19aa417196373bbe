package com.selbero.azimov.otto;

import com.selbero.azimov.pojo.Nav;

/**
 * Bus event: the screen of this navigation is now shown.
 */
public class ActiveFragmentInfo {

    public final Nav nav;

    /**
     * @param nav the navigation of the shown screen
     */
    public ActiveFragmentInfo(Nav nav) {
        // Subscribers read the public final field directly.
        this.nav = nav;
    }
}
