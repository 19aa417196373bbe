package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.interfaces.TorchGpsController;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;

import java.io.File;

/**
 * Gives the map of one venue what to draw: the venue's pin (its picture as icon once loaded), the
 * KML file and tile overlay of the venue's map region, and the torch marker.
 */
public class DetailMapController implements MapController {

    /**
     * The zoom level a venue's map opens at
     */
    private static final float VENUE_ZOOM = 17f;

    private final Venue mVenue;
    private final OnMapDataReadyListener mListener;
    private final TorchGpsController mTorchGpsController = new TorchGpsControllerImpl();
    private Context mContext;

    /**
     * @param venue    the venue shown
     * @param listener told what to draw
     */
    public DetailMapController(Venue venue, OnMapDataReadyListener listener) {
        mVenue = venue;
        mListener = listener;
    }

    /**
     * Loads the pin, the KML shapes and the torch, then tells the listener the map is ready.
     *
     * @param activity the activity showing the map
     */
    public void initMaps(Activity activity) {
        // Only the application context is kept, so this controller and the listeners holding it
        // never keep the activity alive.
        mContext = activity.getApplicationContext();
        // A marker needs a position, so a venue without one gets no pin; the KML and the torch are
        // still loaded.
        if (mVenue.latLng() != null) {
            String markerUrl = mVenue.picture_url();
            // Without a picture the pin is handed over at once with the default icon.
            if (TextUtils.isEmpty(markerUrl)) {
                setVenuePin(mVenue, null);
            } else {
                // With a picture the pin is handed over only when the file load reports back, so
                // it may arrive after onDataReady.
                FileCache.getInstance(mContext).getFile(markerUrl, new MarkerLoadListener(this, markerUrl, mVenue));
            }
        }
        // A venue whose region reference finds no region gets no KML shapes.
        MapRegion region = MapRegion.get(mContext, mVenue.mapRegionRef());
        if (region != null) {
            MapUtil.loadKml(region.kmlUrl(), new KmlResultListener(this));
        }
        // Success is not checked; whatever marker options each poll yields are passed on as the
        // torch marker.
        mTorchGpsController.startPolling(new OnFinishResultListener<MarkerOptions>() {
            @Override
            public void onFinish(Boolean success, MarkerOptions torchMarkerOptions) {
                mListener.onTorchMarkerReady(torchMarkerOptions);
            }
        });
        // Sent right after the loads are started, not when they finish; the pin, shapes and torch
        // reach the listener on their own.
        mListener.onDataReady();
    }

    @Override
    public float getZoomLevel() {
        return VENUE_ZOOM;
    }

    @Override
    public LatLng getMapPosition() {
        return mVenue.latLng();
    }

    /**
     * Draws the installed tile overlay of the venue's map region on the map.
     *
     * @param map the map
     */
    public void setOverlay(GoogleMap map) {
        // Uses the context set in initMaps, so this must only be called after initMaps.
        MapRegion region = MapRegion.get(mContext, mVenue.mapRegionRef());
        if (region != null && !TextUtils.isEmpty(region.overlayUrl())) {
            File folder = MapRegion.getOverlayFolder(mContext, region.overlayUrl());
            // Only an overlay whose folder is already on disk is drawn; otherwise the map has no
            // overlay.
            if (folder.exists()) {
                // Posted because the map may only be changed on the UI thread.
                Util.runOnUiThread(new TileOverlayRunnable(map, folder.getPath()));
            }
        }
    }

    /**
     * Hands the venue pin, with the bitmap as icon (the default pin when null), to the listener.
     */
    private void setVenuePin(Venue venue, Bitmap icon) {
        // The snippet reads type, serial and subtitle joined by dashes; e.g. a venue with serial
        // 42 and no subtitle gives "VENUE-42-".
        MarkerOptions markerOptions = new MarkerOptions().position(venue.latLng()).title(venue.name())
                .snippet(Map_F.MarkerObject.TYPE.VENUE.name() + "-" + venue.serial() + "-"
                        + (venue.subtitle() == null ? "" : venue.subtitle()));
        if (icon != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapUtil.prepareDrawableMapMarker(mContext, icon)));
        }
        mListener.onPinReady(markerOptions, venue.serial());
    }

    /**
     * For the listeners of this package: the listener told what to draw
     */
    static OnMapDataReadyListener getListener(DetailMapController controller) {
        // These static accessors let the helper listener classes reach the private state without
        // making it public.
        return controller.mListener;
    }

    /**
     * For the listeners of this package: the application context
     */
    static Context getContext(DetailMapController controller) {
        return controller.mContext;
    }

    /**
     * For the listeners of this package: hands the venue pin to the listener
     */
    static void setVenuePin(DetailMapController controller, Venue venue, Bitmap icon) {
        controller.setVenuePin(venue, icon);
    }
}
