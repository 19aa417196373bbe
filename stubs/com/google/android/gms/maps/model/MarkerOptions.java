/*
 * Stand-in for Google Play services maps' MarkerOptions: the maps library (a map renderer) is not
 * served to this build; these are the values of a marker its stand-in map keeps.
 */
package com.google.android.gms.maps.model;

/**
 * The values of a marker to add to a map.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    /**
     * @param position where the marker stands
     * @return these options
     */
    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * @param title the title of the marker's info window
     * @return these options
     */
    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * @param snippet the text under the title in the marker's info window
     * @return these options
     */
    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    /**
     * @param icon the marker's image
     * @return these options
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        // The icon is dropped in this stub, unlike Play services, where getIcon then returns it.
        return this;
    }

    /**
     * @return the title of the marker's info window, or null if not set
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the text under the title in the marker's info window, or null if not set
     */
    public String getSnippet() {
        return mSnippet;
    }

    /**
     * @return where the marker stands, or null if not set
     */
    public LatLng getPosition() {
        return mPosition;
    }
}
