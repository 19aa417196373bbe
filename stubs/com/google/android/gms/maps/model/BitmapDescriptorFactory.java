/*
 * Stand-in for Google Play services maps' BitmapDescriptorFactory: the maps library (a map
 * renderer) is not served to this build; this makes the marker images its stand-in map keeps.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * @param resourceId a drawable resource
     * @return the image of that drawable
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
