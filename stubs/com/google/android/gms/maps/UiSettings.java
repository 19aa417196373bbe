/*
 * Stand-in for Google Play services maps' UiSettings: the maps library (a map renderer) is not
 * served to this build; its stand-in map takes these control settings and drops them.
 */
package com.google.android.gms.maps;

/**
 * The controls and gestures a map offers.
 */
public final class UiSettings {

    UiSettings() {
    }

    /**
     * @param enabled true to show the zoom buttons
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    /**
     * @param enabled true to let the user scroll, zoom, tilt and rotate the map
     */
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
