package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * Base of the app's screens that fill their views once the view exists.
 */
public abstract class Azimov_F extends Fragment implements AzimovFragment {

    private boolean mRegisteredForBus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, so initDataset can use getActivity().
        initDataset(savedInstanceState);
    }

    /**
     * Fills the views; runs once the view and the activity exist.
     */
    protected void initDataset(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        // The flag makes unregistering happen only once and only after a registration.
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
        // Repeat calls are ignored, so a screen is never registered twice.
        if (!mRegisteredForBus) {
            BusProvider.register(this);
            mRegisteredForBus = true;
        }
    }

    /**
     * @return the navigation in the "navigation" argument, or null
     */
    protected Nav getNavFromArgs() {
        return NavUtil.getNavFromArgs(getArguments());
    }

    @Override
    public Nav getNav() {
        return getNavFromArgs();
    }

    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavFromArgs();
        return nav == null ? null : nav.getTitle();
    }

    @Override
    public Context getApplicationContext() {
        // Falls back to the application context while detached, so callers never get null here.
        return getActivity() != null ? getActivity().getApplicationContext()
                : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        // Default placement; screens that go next to the master screen override it.
        return FragmentPlacement.INDEPENDENT;
    }
}
