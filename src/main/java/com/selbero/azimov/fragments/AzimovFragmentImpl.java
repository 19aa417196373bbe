package com.selbero.azimov.fragments;

import android.os.Bundle;

import com.selbero.azimov.model.otto.BusProvider;

/**
 * Base of the app's plain screens: reads its navigation from its arguments and shows its own
 * options menu.
 */
public class AzimovFragmentImpl extends Azimov_F {

    private boolean mRegisteredForBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        if (mRegisteredForBus) {
            BusProvider.unregister(this);
            mRegisteredForBus = false;
        }
        super.onDestroy();
    }

    /**
     * Registers this screen on the bus until it is destroyed.
     */
    protected void registerForBus() {
        if (!mRegisteredForBus) {
            BusProvider.register(this);
            mRegisteredForBus = true;
        }
    }
}
