/*
 * Stand-in for Google Play services maps' Marker: the maps library (a map renderer) is not served
 * to this build; this is a marker its stand-in map keeps in memory.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map.
 */
public final class Marker {

    private final List<Marker> mMarkers;
    private final MarkerOptions mOptions;

    /**
     * Made by the map that holds the marker.
     *
     * @param markers the map's markers, which this marker is added to
     * @param options the options the marker was added with
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        mMarkers = markers;
        mOptions = options;
        markers.add(this);
    }

    /**
     * @return where the marker stands
     */
    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    /**
     * @return the title of the marker's info window
     */
    public String getTitle() {
        return mOptions.getTitle();
    }

    /**
     * @return the text under the title in the marker's info window
     */
    public String getSnippet() {
        return mOptions.getSnippet();
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        mMarkers.remove(this);
    }
}
