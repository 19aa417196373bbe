package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.selbero.azimov.R;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.ActionBarIndicatorToken;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.MapOverlaysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A map of the event's map regions under a header (icon, title, button to change the region): it
 * opens at the region's point and zoom level, draws the region's tile overlay (downloading it
 * first when needed) and the venue pins a subclass loads (those of the venue categories chosen in
 * VenueFilter_F).
 */
public abstract class MapExtended_F extends Map_F {

    /**
     * The URL of the tile overlay shown, or asked for while it downloads
     */
    protected String mTileOverlayUrl;

    private TileOverlay mTileOverlay;

    /**
     * -1 means no region has been shown yet, so the next populateOverlayFromMapRegionSerial call
     * moves the camera.
     */
    private long mShownRegionSerial = -1;

    private final List<Marker> mPins = new ArrayList<>();

    /**
     * Keeps the posts paired: show posts 1 once, and hide posts -1 only after a show.
     */
    private boolean mActivityIndicatorShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (registerBusProviderOnCreateOnDestroy()) {
            BusProvider.register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the busy indicator this map started so that it does not stay on once the map is
        // gone.
        hideActivityIndicator();
        if (registerBusProviderOnCreateOnDestroy()) {
            try {
                BusProvider.unregister(this);
            } catch (IllegalArgumentException e) {
                // a subclass may have unregistered already, when its view went
            }
        }
        super.onDestroy();
    }

    /**
     * @return true to be on the bus from onCreate to onDestroy; false by default
     */
    public boolean registerBusProviderOnCreateOnDestroy() {
        return false;
    }

    /**
     * The header takes the event theme's top bar colour.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_extended, container, false);
        view.findViewById(R.id.map_header).setBackgroundColor(
                Theme.GetColor.with(getActivity()).res(R.color.topbar_bgColor).getColor().intValue());
        return view;
    }

    /**
     * Shows the action bar items of the map for the layout now in use.
     */
    public void displaySplitActionBar() {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Takes everything off the map and shows it again.
     */
    public void cleanMapAndShow() {
        if (mMap != null) {
            mMap.clear();
        }
        // clear() has removed the overlay and the pins, so their references are dropped. Resetting
        // the URL and region makes the next populate call treat both as new: it moves the camera
        // and draws the overlay again.
        mTileOverlay = null;
        mTileOverlayUrl = null;
        mShownRegionSerial = -1;
        mPins.clear();
        showActivityIndicator();
        refreshMap();
    }

    /**
     * Shows the map region chosen: its overlay and its pins.
     */
    protected abstract void refreshMap();

    /**
     * @return the serial of the map region shown
     */
    protected abstract long getMapRegionSerial();

    /**
     * Lets the user choose the map region to show.
     */
    protected void launchMapsList() {
        final List<MapRegion> regions = MapRegion.getAll(getActivity());
        String[] names = new String[regions.size()];
        // -1 leaves no item checked when the region shown is not in the list.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = regions.get(i).name();
            if (regions.get(i).serial() == getMapRegionSerial()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored first, then refreshMap shows the region chosen.
                        MapRegion.setCurrentMapRegionSerial(getActivity(), regions.get(which).serial());
                        dialog.dismiss();
                        refreshMap();
                    }
                }).show();
    }

    /**
     * Moves the camera to a region newly shown, and draws the tile overlay of the URL when it is
     * installed; otherwise has it downloaded, unless the packaged overlays are being installed.
     *
     * @param overlayUrl   the URL of the region's overlay, or null
     * @param regionSerial the serial of the region
     */
    protected void populateOverlayFromMapRegionSerial(String overlayUrl, long regionSerial) {
        if (mMap == null) {
            return;
        }
        // The camera moves only when the region changes, so the user's pan and zoom survive
        // refreshes of the same region.
        if (regionSerial != mShownRegionSerial) {
            mShownRegionSerial = regionSerial;
            MapRegion region = MapRegion.get(getActivity(), regionSerial);
            if (region != null && region.latLng() != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(region.latLng(), region.zoom()));
            }
        }
        // If the URL is the same, or both are null, the drawn overlay is kept and nothing is
        // removed or downloaded again.
        if (TextUtils.equals(overlayUrl, mTileOverlayUrl)) {
            return;
        }
        if (mTileOverlay != null) {
            mTileOverlay.remove();
            mTileOverlay = null;
        }
        // The URL is recorded even when the overlay is not installed yet, so repeated calls do not
        // start the download again. cleanMapAndShow resets it.
        mTileOverlayUrl = overlayUrl;
        if (!TextUtils.isEmpty(overlayUrl)) {
            File folder = MapRegion.getOverlayFolder(getActivity(), overlayUrl);
            if (folder.exists()) {
                mTileOverlay = MapOverlaysUtils.setTileOverlay(mMap, folder.getPath());
            } else if (!MapRegion.isMapRegionPackaged(getActivity(), overlayUrl)) {
                MapTileDownloader.getInstance().download(getActivity(), overlayUrl);
            }
        }
    }

    /**
     * Starts the action bar's busy indicator, once.
     */
    protected void showActivityIndicator() {
        if (!mActivityIndicatorShown) {
            mActivityIndicatorShown = true;
            BusProvider.post(new ActionBarIndicatorToken(1));
        }
    }

    /**
     * Stops the action bar's busy indicator, if this map started it.
     */
    protected void hideActivityIndicator() {
        if (mActivityIndicatorShown) {
            mActivityIndicatorShown = false;
            BusProvider.post(new ActionBarIndicatorToken(-1));
        }
    }

    /**
     * Replaces the venue pins by those of the cursor (columns _id, name, subtitle, latitude,
     * longitude), which holds the venues of the categories chosen.
     *
     * @param cursor the venues
     */
    protected void populateMapPins(Cursor cursor) {
        if (mMap == null || cursor == null) {
            return;
        }
        for (Marker pin : mPins) {
            pin.remove();
        }
        mPins.clear();
        // Rewinds before reading, since the cursor may have been read already. moveToNext from -1
        // starts at the first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String subtitle = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
            mPins.add(mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))))
                    .title(cursor.getString(cursor.getColumnIndexOrThrow("name")))
                    .snippet(MarkerObject.TYPE.VENUE.name() + "-" + serial + "-" + (subtitle == null ? "" : subtitle))));
        }
    }

    /**
     * Shows the pins of the venue categories now chosen.
     *
     * @param msg the categories chosen
     */
    public void onVenueFilterUpdated(VenueFilter_F.VenueFilterSubscriber.VenueFilterUpdated msg) {
        refreshMap();
    }
}
