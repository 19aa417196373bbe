package com.selbero.azimov.enums;

/**
 * Where a screen goes when both panels are shown: an independent screen takes the master panel
 * and clears the slave panel, a slave screen goes next to the master screen.
 */
public enum FragmentPlacement {
    /**
     * Azimov_F returns INDEPENDENT unless a subclass overrides getFragmentPlacement.
     */
    INDEPENDENT,
    SLAVE
}
