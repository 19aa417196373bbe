/*
 * Stand-in for Google Play services maps' BitmapDescriptorFactory: the maps library (a map
 * renderer) is not served to this build; this makes the marker images its stand-in map keeps.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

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

    /**
     * @param bitmap an image
     * @return that image
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
