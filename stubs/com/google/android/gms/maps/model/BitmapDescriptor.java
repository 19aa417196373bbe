/*
 * Stand-in for Google Play services maps' BitmapDescriptor: the maps library (a map renderer) is
 * not served to this build; this names the image of a marker, which the stand-in map keeps but
 * does not draw.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {

    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
        mBitmap = null;
    }

    BitmapDescriptor(Bitmap bitmap) {
        mResourceId = 0;
        mBitmap = bitmap;
    }
}
