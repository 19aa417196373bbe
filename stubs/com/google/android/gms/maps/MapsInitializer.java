/*
 * Stand-in for Google Play services maps' MapsInitializer: the maps library (a map renderer) is
 * not served to this build; its stand-in map has no renderer to load.
 */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Readies the maps classes before a map is used.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Nothing to load: the stand-in map draws nothing.
     *
     * @param context any context
     */
    public static void initialize(Context context) {
    }
}
