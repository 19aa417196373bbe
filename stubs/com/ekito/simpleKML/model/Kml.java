/*
 * Stand-in for simple-kml's model: the library is not served to this build; this is the part of a
 * KML document the app draws (placemarks with points and line strings, in documents and folders),
 * as read by the stand-in Serializer.
 */
package com.ekito.simpleKML.model;

/**
 * A KML document: its top feature, most often a Document.
 */
public class Kml {

    private Feature mFeature;

    /**
     * @return the top feature, or null for an empty document
     */
    public Feature getFeature() {
        return mFeature;
    }

    /**
     * @param feature the top feature
     */
    public void setFeature(Feature feature) {
        mFeature = feature;
    }
}
