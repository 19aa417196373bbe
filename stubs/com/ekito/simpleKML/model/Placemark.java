/*
 * Stand-in for simple-kml's model: the library is not served to this build; this is the part of a
 * KML document the app draws (placemarks with points and line strings, in documents and folders),
 * as read by the stand-in Serializer.
 */
package com.ekito.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A KML Placemark: a named feature with its geometries (those of a MultiGeometry included).
 */
public class Placemark extends Feature {

    private final List<Geometry> mGeometryList = new ArrayList<>();

    /**
     * @return the points and line strings of the placemark, in document order
     */
    public List<Geometry> getGeometryList() {
        return mGeometryList;
    }
}
