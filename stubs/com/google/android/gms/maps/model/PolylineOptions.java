/*
 * Stand-in for Google Play services maps' PolylineOptions: the maps library (a map renderer) is
 * not served to this build; these are the points of a line its stand-in map keeps.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a line to add to a map.
 */
public final class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<>();

    /**
     * Adds a point at the end of the line.
     *
     * @param point the point
     * @return these options
     */
    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    /**
     * @return the points of the line, in order
     */
    public List<LatLng> getPoints() {
        return mPoints;
    }
}
