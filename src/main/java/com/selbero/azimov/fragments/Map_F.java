package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * Base of the map screens: shows a Google map, or the deep map when shouldAttachDeepMap(), in a
 * child fragment of the view R.id.map_container, and calls onMapFragmentAttached once it is
 * there (mMap is null for the deep map). The snippet of a pin tells what it stands for (see
 * MarkerObject); a tap on the info window of a venue pin opens the venue.
 */
public abstract class Map_F extends Azimov_F {

    /**
     * The deep map fragment is created from its class name, not from a compile-time reference.
     */
    private static final String DEEP_MAP_CLASSNAME = "com.eventbase.deepmaps.BasicDeepMapFragment";

    /**
     * The Google map, null while there is none
     */
    protected GoogleMap mMap;

    private boolean mMapFragmentAttached;

    /**
     * What a pin stands for, as its snippet "TYPE-serial-extra" tells it.
     */
    public static class MarkerObject {

        /**
         * The kinds of pin
         */
        public enum TYPE {
            VENUE, TORCH_PIN
        }

        public final TYPE type;

        /**
         * The serial of the object, 0 when none
         */
        public final long serial;

        /**
         * @param type   the kind of pin
         * @param serial the serial of the object, 0 when none
         */
        private MarkerObject(TYPE type, long serial) {
            this.type = type;
            this.serial = serial;
        }

        /**
         * @param snippet the snippet of a pin
         * @return what the pin stands for, or null when the snippet does not tell it
         */
        public static MarkerObject fromSnippet(String snippet) {
            // The limit of 3 keeps dashes in the extra part, so "VENUE-42-Hall-B" gives VENUE, 42
            // and "Hall-B". A null snippet, or one with no dash such as "VENUE", gives fewer than
            // two parts and so null.
            String[] parts = snippet == null ? new String[0] : snippet.split("-", 3);
            if (parts.length < 2) {
                return null;
            }
            try {
                // A serial written as "null" becomes 0. An unknown type or a non-numeric serial
                // throws IllegalArgumentException (NumberFormatException is a subclass of it), and
                // that gives null.
                return new MarkerObject(TYPE.valueOf(parts[0]), "null".equals(parts[1]) ? 0 : Long.parseLong(parts[1]));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        // The child fragment transaction and the later lookup both find the map fragment through
        // this id.
        layout.setId(R.id.map_container);
        return layout;
    }

    /**
     * Puts the map fragment in place, unless it is there from a saved state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child fragment manager recreates the map fragment itself, and adding
        // another would stack two maps.
        if (getChildFragmentManager().findFragmentById(R.id.map_container) == null) {
            Fragment mapFragment = shouldAttachDeepMap()
                    ? Util.getFragmentFromString(DEEP_MAP_CLASSNAME, SupportMapFragment.class)
                    : new SupportMapFragment();
            // The map fragment gets the same arguments as this fragment.
            mapFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }
    }

    /**
     * Takes the map once the map fragment has its view.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mMapFragmentAttached) {
            // The commit from onViewCreated has not run yet. Running it now makes the map fragment
            // findable with its view created.
            getChildFragmentManager().executePendingTransactions();
            Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.map_container);
            // Any fragment that is not a SupportMapFragment leaves mMap null.
            if (mapFragment instanceof SupportMapFragment) {
                mMap = ((SupportMapFragment) mapFragment).getMap();
            }
            if (mMap != null) {
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        MarkerObject markerObject = MarkerObject.fromSnippet(marker.getSnippet());
                        if (markerObject != null && markerObject.type == MarkerObject.TYPE.VENUE) {
                            ReplaceInfoUtil.post(new Venue(markerObject.serial));
                        }
                    }
                });
            }
            // The flag is set before the callback so the callback runs once per view.
            // onDestroyView resets it so a new view takes its map again.
            mMapFragmentAttached = true;
            onMapFragmentAttached();
        }
    }

    @Override
    public void onDestroyView() {
        // The map belonged to the destroyed view. With mMap null, the map methods return early
        // until onStart takes the new one.
        mMap = null;
        mMapFragmentAttached = false;
        super.onDestroyView();
    }

    /**
     * Called once the map fragment is in place; mMap is the Google map, or null for the deep map.
     */
    public void onMapFragmentAttached() {
    }

    /**
     * @return true to show the deep map instead of the Google map; false by default
     */
    protected boolean shouldAttachDeepMap() {
        return false;
    }
}
