package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.util.MapUtil;

/**
 * Told by a map controller what to draw as it becomes ready. Every call but onDataReady may come
 * from a background thread.
 */
public interface OnMapDataReadyListener {

    /**
     * The map's position and zoom level are known.
     */
    void onDataReady();

    /**
     * A pin to show; it replaces the pin shown before for the same id.
     *
     * @param markerOptions the pin
     * @param id            the serial of the object the pin stands for
     */
    void onPinReady(MarkerOptions markerOptions, long id);

    /**
     * The shapes of the map's KML file were read.
     *
     * @param kmlResult its markers and lines
     */
    void onKmlReady(MapUtil.KmlResult kmlResult);

    /**
     * The torch has a new position; its marker replaces the one shown before.
     *
     * @param torchMarkerOptions the torch marker
     */
    void onTorchMarkerReady(MarkerOptions torchMarkerOptions);
}
