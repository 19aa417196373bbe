/*
 * Stand-in for Google Play services maps' CameraUpdate: the maps library (a map renderer) is not
 * served to this build; this is a camera move its stand-in map applies at once.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by {@link CameraUpdateFactory}.
 */
public abstract class CameraUpdate {

    /**
     * Fixed here; real limits vary with map type.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    CameraUpdate() {
    }

    /**
     * @param camera  the map's camera
     * @param width   the map's width in pixels (0 before its first layout)
     * @param height  the map's height in pixels
     * @param density pixels per dp
     * @return the camera after the move
     */
    abstract CameraPosition apply(CameraPosition camera, int width, int height, float density);

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
