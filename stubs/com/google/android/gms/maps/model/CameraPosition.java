/*
 * Stand-in for Google Play services maps' CameraPosition: the maps library (a map renderer) is not
 * served to this build; this is the camera its stand-in map keeps.
 */
package com.google.android.gms.maps.model;

/**
 * Where a map's camera looks: the point at the centre of the map and the zoom level.
 */
public class CameraPosition {

    /**
     * The point at the centre of the map.
     */
    public final LatLng target;

    /**
     * The zoom level: at zoom z the whole world is 256 * 2^z dp wide.
     */
    public final float zoom;

    /**
     * @param target the point at the centre of the map
     * @param zoom   the zoom level
     */
    public CameraPosition(LatLng target, float zoom) {
        // Keeps a null target; the real one throws.
        this.target = target;
        this.zoom = zoom;
    }
}
