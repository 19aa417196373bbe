/*
 * Stand-in for Google Play services maps' internal IMapFragmentDelegate: the maps library (a map
 * renderer) is not served to this build; this is what the stand-in SupportMapFragment gets its map
 * from, through the method the app's map fragment overrides.
 */
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.GoogleMap;

/**
 * Holds the map of a map fragment.
 */
public interface IMapFragmentDelegate {

    /**
     * @return the fragment's map, or null while it has no view
     */
    GoogleMap getMap();
}
