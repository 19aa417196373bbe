/*
 * Stand-in for Google Play services maps' SupportMapFragment: the maps library (a map renderer) is
 * not served to this build, so this fragment shows a stand-in MapView holding a plain in-memory
 * map; it hands its map out through nN(), the method the app's map fragment overrides.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.internal.IMapFragmentDelegate;

/**
 * A support-library fragment showing a map.
 */
public class SupportMapFragment extends Fragment {

    private MapView mMapView;

    private final IMapFragmentDelegate mDelegate = new IMapFragmentDelegate() {
        @Override
        public GoogleMap getMap() {
            return mMapView == null ? null : mMapView.getMap();
        }
    };

    /**
     * Makes the map view and its map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
        return mMapView;
    }

    /**
     * Saves the map's camera.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Drops the map view; there is no map until the view is made again.
     */
    @Override
    public void onDestroyView() {
        mMapView = null;
        super.onDestroyView();
    }

    /**
     * @return what holds this fragment's map
     */
    protected IMapFragmentDelegate nN() {
        return mDelegate;
    }

    /**
     * @return the map, or null while the fragment has no view
     */
    public GoogleMap getMap() {
        return nN().getMap();
    }
}
