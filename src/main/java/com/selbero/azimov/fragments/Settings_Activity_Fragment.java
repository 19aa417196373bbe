/*
 * Hosts Settings_F as its content, handing it a navigation URI that falls back to a new /settings
 * nav when this screen has none.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selbero.azimov.pojo.Nav;

/**
 * The settings screen (Nav /settings): hosts Settings_F.
 */
public class Settings_Activity_Fragment extends Navigation_Activity_Fragment {

    @Override
    protected Fragment getFragment() {
        Fragment fragment = new Settings_F();
        fragment.setArguments(getFragmentArgsBundle());
        return fragment;
    }

    @Override
    protected Bundle getFragmentArgsBundle() {
        // opened without arguments from the about screen
        Nav nav = getNavFromArgs();
        Bundle args = new Bundle();
        // Unlike the base method, a null nav is replaced by new Nav("/settings") before toUri is
        // called.
        args.putParcelable("navigation", (nav != null ? nav : new Nav("/settings")).toUri());
        return args;
    }
}
