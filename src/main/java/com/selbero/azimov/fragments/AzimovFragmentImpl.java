package com.selbero.azimov.fragments;

import android.os.Bundle;

/**
 * Base of the app's plain screens: reads its navigation from its arguments and shows its own
 * options menu.
 */
public class AzimovFragmentImpl extends Azimov_F {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass gets options menu callbacks.
        setHasOptionsMenu(true);
    }
}
