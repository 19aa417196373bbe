/*
 * Stand-in for Google Play services maps' GoogleMap: the maps library (a map renderer) is not
 * served to this build, so this is a plain map that keeps its markers, lines and camera in memory
 * and draws nothing; a tap on its view is reported as a map click at that point.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map shown in a view: its camera, markers, lines and settings.
 */
public class GoogleMap {

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(View view) {
        mView = view;
    }

    /**
     * Moves the camera at once.
     *
     * @param update the move
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    /**
     * Moves the camera; with nothing drawn there is nothing to animate, so it moves at once.
     *
     * @param update the move
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * @return where the camera looks
     */
    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * @return the projection of the current camera onto the map's view
     */
    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    /**
     * @param enabled true to show the user's location on the map
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * @return the map's control settings
     */
    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * @param options the marker's values
     * @return the marker now on the map
     */
    public Marker addMarker(MarkerOptions options) {
        return new Marker(mMarkers, options);
    }

    /**
     * @param options the line's points
     * @return the line now on the map
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    /**
     * @param options the overlay's tiles
     * @return the tile overlay now on the map
     */
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(mTileOverlays, options);
    }

    /**
     * Takes every marker, line and tile overlay off the map.
     */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mTileOverlays.clear();
    }

    /**
     * Not in the maps library: what the stand-in map holds, for tests.
     *
     * @return the markers on the map, oldest first
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * Not in the maps library: what the stand-in map holds, for tests.
     *
     * @return the lines on the map, oldest first
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /**
     * @param listener told of taps on the map, or null
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * @param listener told of taps on a marker's info window, or null
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    void onTap(float x, float y) {
        // The stub has no marker hit test, so a tap on a marker still comes here as a map click,
        // unlike the real map.
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(x, y));
        }
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    /**
     * Told of taps on the map.
     */
    public interface OnMapClickListener {

        /**
         * @param point the point tapped
         */
        void onMapClick(LatLng point);
    }

    /**
     * Told of taps on a marker's info window.
     */
    public interface OnInfoWindowClickListener {

        /**
         * @param marker the marker whose info window was tapped
         */
        void onInfoWindowClick(Marker marker);
    }
}
