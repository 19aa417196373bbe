/*
 * Stand-in for simple-kml's model: the library is not served to this build; this is the part of a
 * KML document the app draws (placemarks with points and line strings, in documents and folders),
 * as read by the stand-in Serializer.
 */
package com.ekito.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature holding other features, in document order.
 */
public abstract class Container extends Feature {

    private final List<Feature> mFeatureList = new ArrayList<>();

    /**
     * @return the features inside, in document order
     */
    public List<Feature> getFeatureList() {
        return mFeatureList;
    }
}
