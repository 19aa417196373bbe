/*
 * Stand-in for Google Play services maps' UiSettings: the maps library (a map renderer) is not
 * served to this build; these are the control settings its stand-in map keeps.
 */
package com.google.android.gms.maps;

/**
 * The controls and gestures a map offers.
 */
public final class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mAllGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * @param enabled true to show the zoom buttons
     */
    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    /**
     * @param enabled true to let the user scroll, zoom, tilt and rotate the map
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }
}
