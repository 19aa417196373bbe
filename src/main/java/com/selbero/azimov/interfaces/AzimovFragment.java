package com.selbero.azimov.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.pojo.Nav;

/**
 * The contract of the app's screens.
 */
public interface AzimovFragment extends OnBackPressListener {

    /**
     * @return the activity the screen is attached to
     */
    FragmentActivity getActivity();

    /**
     * @return the navigation the screen was opened with
     */
    Nav getNav();

    /**
     * @return the fragment to show in the right drawer, or null for none
     */
    Fragment getRightDrawer();

    /**
     * @return the title of the screen
     */
    CharSequence getTitle();

    /**
     * @return the application context
     */
    Context getApplicationContext();

    /**
     * @return where the screen is placed in the dual panel
     */
    FragmentPlacement getFragmentPlacement();
}
