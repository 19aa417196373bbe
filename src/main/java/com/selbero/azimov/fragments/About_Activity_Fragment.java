/*
 * Supplies About_F as the hosted fragment, handing it the bundle from getFragmentArgsBundle so it
 * sees the same navigation.
 */
package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The about screen: hosts About_F.
 */
public class About_Activity_Fragment extends Navigation_Activity_Fragment {

    @Override
    protected Fragment getFragment() {
        Fragment fragment = new About_F();
        fragment.setArguments(getFragmentArgsBundle());
        return fragment;
    }
}
