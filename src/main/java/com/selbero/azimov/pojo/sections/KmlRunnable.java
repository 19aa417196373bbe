/*
 * Draws one parsed KML result onto a MapSection's map and then moves the camera to frame it, with
 * 100 pixels of padding. It writes straight into the section's shared mBoundsBuilder, so the
 * markers and lines from earlier runs stay included and the camera fits all of them.
 */
package com.selbero.azimov.pojo.sections;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.util.MapUtil;

/**
 * Simple class to process kml result on ui thread
 */
class KmlRunnable implements Runnable {

    final MapSection section;
    final MapUtil.KmlResult kmlResult;

    KmlRunnable(MapSection section, MapUtil.KmlResult kmlResult) {
        this.section = section;
        this.kmlResult = kmlResult;
    }

    @Override
    public void run() {
        // The builder is created only on first use and is never reset here, which is what lets the
        // bounds grow across runs.
        if (section.mBoundsBuilder == null) {
            section.mBoundsBuilder = new LatLngBounds.Builder();
        }

        // add the markers
        for (MarkerOptions markerOptions : kmlResult.markerOptionsList) {
            section.mMapView.getMap().addMarker(markerOptions);
            section.mBoundsBuilder.include(markerOptions.getPosition());
        }

        // add the polylines
        for (PolylineOptions polylineOptions : kmlResult.polylineOptionsList) {
            section.mMapView.getMap().addPolyline(polylineOptions);

            // Every point of the polyline is included, not just its ends, so the framed area
            // covers the whole line.
            for (LatLng latLng : polylineOptions.getPoints()) {
                section.mBoundsBuilder.include(latLng);
            }
        }

        // move map camera
        section.mMapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(section.mBoundsBuilder.build(), 100));
    }
}
