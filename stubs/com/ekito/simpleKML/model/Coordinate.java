/*
 * Stand-in for simple-kml's model: the library is not served to this build; this is the part of a
 * KML document the app draws (placemarks with points and line strings, in documents and folders),
 * as read by the stand-in Serializer.
 */
package com.ekito.simpleKML.model;

/**
 * One KML coordinate: longitude and latitude (an altitude, if given, is not kept).
 */
public class Coordinate {

    private final double mLongitude;
    private final double mLatitude;

    /**
     * @param longitude longitude in degrees
     * @param latitude  latitude in degrees
     */
    public Coordinate(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    /**
     * @return longitude in degrees
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @return latitude in degrees
     */
    public double getLatitude() {
        return mLatitude;
    }
}
