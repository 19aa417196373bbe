/*
 * Stand-in for Google Play services maps' Polyline: the maps library (a map renderer) is not
 * served to this build; this is a line its stand-in map keeps in memory.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map.
 */
public final class Polyline {

    private final List<LatLng> mPoints;

    /**
     * Made by the map that holds the line.
     *
     * @param options the options the line was added with
     */
    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<>(options.getPoints());
    }

    /**
     * @return the points of the line, in order
     */
    public List<LatLng> getPoints() {
        return mPoints;
    }
}
