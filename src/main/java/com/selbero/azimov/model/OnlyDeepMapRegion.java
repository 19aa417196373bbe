package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.InterfaceRegion;

/**
 * The one region of a deep map configured without regions: there is no Google map region to
 * switch to.
 */
public class OnlyDeepMapRegion implements InterfaceRegion {

    private final String mName;

    /**
     * @param name the region's name, empty when it has none
     */
    public OnlyDeepMapRegion(String name) {
        // Stored as given; a null name is kept as null.
        mName = name;
    }
}
