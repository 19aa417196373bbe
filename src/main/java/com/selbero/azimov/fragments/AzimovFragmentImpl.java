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
 * Base of the app's plain screens: reads its navigation from its arguments and shows its own
 * options menu.
 */
public class AzimovFragmentImpl extends Fragment implements AzimovFragment {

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

    /**
     * @return the navigation in the "navigation" argument, or null
     */
    @Override
    public Nav getNav() {
        return NavUtil.getNavFromArgs(getArguments());
    }

    /**
     * No right drawer by default.
     */
    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    /**
     * Back is not handled by default.
     */
    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * @return the title of the navigation
     */
    @Override
    public CharSequence getTitle() {
        Nav nav = getNav();
        return nav == null ? null : nav.getTitle();
    }

    /**
     * @return the application context, also when detached
     */
    @Override
    public Context getApplicationContext() {
        return getActivity() != null ? getActivity().getApplicationContext()
                : Controller.getInstance().getApplicationContext();
    }

    /**
     * The screen takes the master panel by default.
     */
    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }
}
