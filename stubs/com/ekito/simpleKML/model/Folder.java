/*
 * Stand-in for simple-kml's model: the library is not served to this build; this is the part of a
 * KML document the app draws (placemarks with points and line strings, in documents and folders),
 * as read by the stand-in Serializer.
 */
package com.ekito.simpleKML.model;

/**
 * A KML Folder.
 */
public class Folder extends Container {
}
