/*
 * Shows one venue's map on top of BasicMapFragment: the controller built by getController reports
 * its data to an OnMapDataReadyListener, and the callbacks put pins, KML markers and polylines,
 * and the torch marker on the map. The pin, KML and torch callbacks post their map work through
 * Util.runOnUiThread. Pins are kept by id so that a newer pin for the same id replaces the older
 * one, while the torch marker is replaced on every call. The bounds of all KML shapes build up in
 * mBoundsBuilder, so the camera widens to cover every KML result received so far.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * The full map of one venue (/internal_map_detail, serial = the venue): its pin, the KML shapes
 * and tile overlay of its map region, and the torch marker.
 */
public class DetailMapFragment extends BasicMapFragment {

    /**
     * Bounds of the KML markers and polylines added to the map
     */
    private LatLngBounds.Builder mBoundsBuilder;

    /**
     * The torch marker currently shown on the map
     */
    private Marker mTorchMarker;

    /**
     * The pins shown, by the serial of what they stand for
     */
    private final Map<Long, Marker> mPins = new HashMap<>();

    /**
     * Starts the controller once it is set, so that its first answers can center the map.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass call runs first; the cast below throws ClassCastException if mController
        // is not a DetailMapController.
        super.onActivityCreated(savedInstanceState);
        ((DetailMapController) mController).initMaps(getActivity());
    }

    @Override
    protected MapController getController() {
        // Each call builds a new controller for mVenue, and its listener is the only path by which
        // map content reaches this fragment.
        return new DetailMapController(mVenue, new OnMapDataReadyListener() {

            @Override
            public void onDataReady() {
                // Unlike the other callbacks, this one calls centerMap directly instead of posting
                // it through Util.runOnUiThread.
                centerMap();
            }

            @Override
            public void onPinReady(final MarkerOptions markerOptions, final long id) {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A pin that arrives while getMap() is null is dropped, not queued for
                        // later.
                        if (getMap() != null) {
                            // put returns the marker stored before for this id, so a pin sent
                            // twice for id 5 removes the first marker and leaves one on the map.
                            Marker oldMarker = mPins.put(id, getMap().addMarker(markerOptions));
                            if (oldMarker != null) {
                                oldMarker.remove();
                            }
                        }
                    }
                });
            }

            @Override
            public void onKmlReady(final MapUtil.KmlResult kmlResult) {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The builder is created on the first KML result and then kept, so each
                        // later result adds to the same bounds.
                        if (mBoundsBuilder == null) {
                            mBoundsBuilder = new LatLngBounds.Builder();
                        }

                        // Each KML marker is added to the map and its position extends the bounds.
                        for (MarkerOptions markerOptions : kmlResult.markerOptionsList) {
                            getMap().addMarker(markerOptions);
                            mBoundsBuilder.include(markerOptions.getPosition());
                        }

                        // add overlays
                        for (PolylineOptions polylineOptions : kmlResult.polylineOptionsList) {
                            getMap().addPolyline(polylineOptions);

                            // Every vertex is included so the bounds cover whole shapes; the
                            // camera then animates to them with 100 px padding, and
                            // LatLngBounds.Builder.build throws IllegalStateException while no
                            // point has been included.
                            for (LatLng latLng : polylineOptions.getPoints()) {
                                mBoundsBuilder.include(latLng);
                            }
                        }

                        // handle camera
                        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(mBoundsBuilder
                                .build(), 100));
                    }
                });
            }

            @Override
            public void onTorchMarkerReady(final MarkerOptions torchMarkerOptions) {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The previous torch marker is removed first, so at most one is ever
                        // shown.
                        if (mTorchMarker != null) {
                            mTorchMarker.remove();
                        }

                        // The new marker is kept so that the next call can remove it.
                        mTorchMarker = getMap().addMarker(torchMarkerOptions);
                    }
                });
            }
        });
    }
}
