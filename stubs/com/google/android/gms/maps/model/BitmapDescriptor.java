/*
 * Stand-in for Google Play services maps' BitmapDescriptor: the maps library (a map renderer) is
 * not served to this build; this stands for the image of a marker, which the stand-in map does
 * not draw, so it holds nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {

    BitmapDescriptor(int resourceId) {
    }

    BitmapDescriptor(Bitmap bitmap) {
    }
}
