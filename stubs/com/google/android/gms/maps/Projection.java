/*
 * Stand-in for Google Play services maps' Projection: the maps library (a map renderer) is not
 * served to this build; this works out, with the Web Mercator projection maps use, what part of
 * the world the stand-in map's camera shows in the map's view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns points of a map's view into points of the world, for the camera it was made with.
 * World coordinates run from 0 to 1, west to east and north to south.
 */
public final class Projection {

    /**
     * The width of the whole world at zoom 0, in dp.
     */
    static final double TILE_DP = 256;

    private static final double MAX_LATITUDE = 85.0511287798;

    private final double mCentreX;
    private final double mCentreY;
    private final double mScale;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCentreX = worldX(camera.target.longitude);
        mCentreY = worldY(camera.target.latitude);
        mScale = TILE_DP * density * Math.pow(2, camera.zoom);
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return the part of the world the map's view shows
     */
    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(0, mHeight);
        LatLng northeast = fromScreenLocation(mWidth, 0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    LatLng fromScreenLocation(float x, float y) {
        return latLng(mCentreX + (x - mWidth / 2f) / mScale, mCentreY + (y - mHeight / 2f) / mScale);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        // Points past the east or west edge are pinned to it; the real map wraps the world round
        // instead.
        double clampedX = Math.max(0, Math.min(1, x));
        double clampedY = Math.max(0, Math.min(1, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY))));
        // The east edge (x = 1) is 180 degrees, which LatLng would wrap to -180.
        return new LatLng(latitude, Math.min(clampedX * 360 - 180, 179.9999999));
    }
}
