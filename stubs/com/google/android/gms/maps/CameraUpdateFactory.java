/*
 * Stand-in for Google Play services maps' CameraUpdateFactory: the maps library (a map renderer)
 * is not served to this build; this makes the camera moves its stand-in map applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * @param latLng the new centre
     * @param zoom   the new zoom level
     * @return a move centring the map on a point at a zoom level
     */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                return new CameraPosition(latLng, clampZoom(zoom));
            }
        };
    }

    /**
     * A move that centres a box and zooms so that it fits the map, less a padding on each side.
     * Before the map's first layout its size is unknown: the box is then only centred.
     *
     * @param bounds  the box to show
     * @param padding the room to leave on each side, in pixels
     * @return the move
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng centre = Projection.latLng((west + east) / 2, (north + south) / 2);
                int roomX = width - 2 * padding;
                int roomY = height - 2 * padding;
                // Before layout, the real factory's update throws IllegalStateException; this one
                // keeps the zoom and only centres.
                if (roomX <= 0 || roomY <= 0) {
                    return new CameraPosition(centre, camera.zoom);
                }
                double worldDp = Projection.TILE_DP * density;
                double scale = Math.min(roomX / ((east - west) * worldDp), roomY / ((south - north) * worldDp));
                return new CameraPosition(centre, clampZoom(Math.log(scale) / Math.log(2)));
            }
        };
    }
}
