/*
 * Stand-in for Google Play services maps' BitmapDescriptor: the maps library (a map renderer) is
 * not served to this build; this names the image of a marker, which the stand-in map keeps but
 * does not draw.
 */
package com.google.android.gms.maps.model;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
