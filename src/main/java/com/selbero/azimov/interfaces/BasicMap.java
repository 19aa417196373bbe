package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A screen showing one Google map, whose camera and controls can be set from outside.
 */
public interface BasicMap {

    /**
     * Moves the camera to the position and zoom level its controller gives.
     */
    void centerMap();

    /**
     * @param enabled true to show the zoom buttons
     */
    void setZoomControlsEnabled(boolean enabled);

    /**
     * @param enabled true to let the user move, zoom and turn the map
     */
    void setGesturesEnabled(boolean enabled);

    /**
     * @return the fragment holding the map
     */
    SupportMapFragment getMapFragment();
}
