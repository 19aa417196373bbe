/*
 * Stand-in for simple-kml's model: the library is not served to this build; this is the part of a
 * KML document the app draws (placemarks with points and line strings, in documents and folders),
 * as read by the stand-in Serializer.
 */
package com.ekito.simpleKML.model;

/**
 * A named thing of a KML document: a container or a placemark.
 */
public abstract class Feature {

    private String mName;
    private String mDescription;

    /**
     * @return the name, or null
     */
    public String getName() {
        return mName;
    }

    /**
     * @param name the name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * @return the description (text or HTML), or null
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param description the description
     */
    public void setDescription(String description) {
        mDescription = description;
    }
}
