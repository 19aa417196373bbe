/*
 * Stand-in for simple-kml's model: the library is not served to this build; this is the part of a
 * KML document the app draws (placemarks with points and line strings, in documents and folders),
 * as read by the stand-in Serializer.
 */
package com.ekito.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape of a placemark, given by its coordinates.
 */
public abstract class Geometry {

    private final List<Coordinate> mCoordinates = new ArrayList<>();

    /**
     * @return the coordinates, in order (one for a point)
     */
    public List<Coordinate> getCoordinates() {
        return mCoordinates;
    }
}
