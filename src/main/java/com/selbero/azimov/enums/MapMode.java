package com.selbero.azimov.enums;

/**
 * The kinds of map the deep-map library can show.
 */
public enum MapMode {
    /**
     * This is the only mode, and valueOf needs the exact lower-case name "deepMap".
     */
    deepMap
}
