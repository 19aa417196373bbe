/*
 * Stand-in for Google Play services maps' VisibleRegion: the maps library (a map renderer) is not
 * served to this build; this is the part of the world its stand-in map shows.
 */
package com.google.android.gms.maps.model;

/**
 * The part of the world a map shows.
 */
public class VisibleRegion {

    /**
     * The box that holds the shown part.
     */
    public final LatLngBounds latLngBounds;

    /**
     * @param latLngBounds the box that holds the shown part
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
