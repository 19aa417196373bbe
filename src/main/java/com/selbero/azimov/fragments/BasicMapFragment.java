package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.BasicMap;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;

/**
 *
 * Fragment that proxies for a Google Map
 *
 */
public abstract class BasicMapFragment extends SupportMapFragment implements BasicMap, AzimovFragment {

    /**
     * Controller
     */
    protected MapController mController;

    /**
     * The venue
     */
    protected Venue mVenue;

    /**
     * Nav
     */
    private Nav mNav;

    /**
     * Map control settings
     */
    private boolean mGesturesEnabled = true;
    private boolean mZoomControlsEnabled = true;

    /**
     * Gets the nav
     * 
     * @return
     */
    @Override
    public Nav getNav() {
        return getNavFromArgs();
    }

    /**
     * Creates a controller
     *
     * @return
     */
    protected abstract MapController getController();

    @Override
    protected IMapFragmentDelegate nN() {
        return super.nN();
    }

    /**
     * Bootstrap the map fragment
     * 
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // get the venue if passed in
        getVenueFromArgs();

        // controller
        mController = getController();

        applySettings();
    }

    /**
     * Get venue from arguments
     */
    private void getVenueFromArgs() {
        try {
            // A non-numeric serial leaves mVenue null, and so does a zero or negative id; a
            // missing Nav still throws NullPointerException here.
            long venueId = Long.valueOf(getNavFromArgs().getSerial());
            if (venueId > 0) {
                mVenue = new Venue(venueId);
            }
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    /**
     * Get nav from arguments
     * 
     * @return
     */
    protected Nav getNavFromArgs() {
        // The Nav is built once and cached, unlike AzimovList_F, which parses the arguments on
        // every call.
        if (mNav == null) {
            // check if we have any args on our navigation
            Bundle args = getArguments();
            if (args != null) {
                // test if we have a nav to use
                Uri navUri = args.getParcelable("navigation");
                if (navUri != null) {
                    mNav = new Nav(navUri);
                }
            }
        }
        return mNav;
    }

    @Override
    public void centerMap() {
        if (getMap() != null) {
            LatLng initialPosition = getInitialMapPosition();
            if (initialPosition != null) {
                // The zoom comes from the controller, so this must run after onActivityCreated has
                // set mController.
                float zoom = mController.getZoomLevel();
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(initialPosition, zoom));
            }
        }
    }

    /**
     * Gets the initial map position
     * 
     * @return
     */
    protected LatLng getInitialMapPosition() {
        return mController.getMapPosition();
    }

    /**
     * Apply control settings
     */
    private void applySettings() {
        // The stored flags are applied now if the map exists; the setters reapply them later, so
        // settings made before the map is ready are not lost.
        setUpMapGestures();
        setUpZoomControls();
        if (isMapReady()) {
            getMap().setMyLocationEnabled(true);
        }
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        setUpZoomControls();
    }

    /**
     * Apply current zoom controls setting
     */
    private void setUpZoomControls() {
        if (isMapReady()) {
            getMap().getUiSettings().setZoomControlsEnabled(mZoomControlsEnabled);
        }
    }

    /**
     * Checks if the map is ready
     * 
     * @return
     */
    private boolean isMapReady() {
        return getMap() != null;
    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
        setUpMapGestures();
    }

    /**
     * Apply current gestures setting
     */
    private void setUpMapGestures() {
        if (isMapReady()) {
            getMap().getUiSettings().setAllGesturesEnabled(mGesturesEnabled);
        }
    }

    /**
     * Nothing by default
     * 
     * @return
     */
    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    /**
     * Does nothing by default
     * 
     * @return
     */
    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Default title
     * 
     * @return
     */
    @Override
    public CharSequence getTitle() {
        Nav nav = getNavFromArgs();
        // Throws NullPointerException when no "navigation" argument was supplied.
        return nav.getTitle();
    }

    /**
     * Get the app context
     * 
     * @return
     */
    @Override
    public Context getApplicationContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext();
    }

    /**
     * Fragments that display maps should be placed as slaves
     * 
     * @return
     */
    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.SLAVE;
    }

    /**
     * Add a getter for the map
     * 
     * @return
     */
    @Override
    public SupportMapFragment getMapFragment() {
        return this;
    }

}
