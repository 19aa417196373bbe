package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives a map where to look.
 */
public interface MapController {

    /**
     * @return the zoom level the map starts at
     */
    float getZoomLevel();

    /**
     * @return the point the map starts centred on, or null when there is none
     */
    LatLng getMapPosition();
}
