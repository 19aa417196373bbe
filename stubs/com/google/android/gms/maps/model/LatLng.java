/*
 * Stand-in for Google Play services maps' LatLng: the maps library (a map renderer) is not served
 * to this build; this is the plain geographic point its stand-in map works with.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public class LatLng {

    /**
     * Latitude in degrees, between -90 and 90.
     */
    public final double latitude;

    /**
     * Longitude in degrees, from -180 up to (not including) 180.
     */
    public final double longitude;

    /**
     * Makes a point; the latitude is clamped to -90..90 and the longitude wrapped into -180..180.
     *
     * @param latitude  latitude in degrees
     * @param longitude longitude in degrees
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude >= -180 && longitude < 180 ? longitude
                : ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
