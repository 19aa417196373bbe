package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.fragments.DetailMapFragment;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A map section is an implementation of a map detail section in the app.
 * It shows a small, non-interactive map of the venue that opens the
 * full map detail when clicked.
 */
public class MapSection extends DetailsSectionImpl implements LifeCycleObserver {

    private Map<Long, Marker> mMarkerMap = new HashMap<Long, Marker>();
    private TextView mNoMap;
    private DetailMapFragment mBigMap;

    private DetailMapController mDetailMapController;

    MapView mMapView;

    /**
     * Bounds of the KML markers and polylines added to the map
     */
    LatLngBounds.Builder mBoundsBuilder;

    /**
     * The torch marker currently shown on the map
     */
    Marker mTorchMarker;

    private Venue mVenue;

    /**
     * True if all the siblings represent the same venue
     */
    private boolean mSameVenueForAllSiblings;

    private OnMapDataReadyListener mapReadyListener = new OnMapDataReadyListener() {

        @Override
        public void onDataReady() {
            refreshMap();
        }

        @Override
        public void onPinReady(final MarkerOptions markerOptions, final long id) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Marker marker = mMapView.getMap().addMarker(markerOptions);
                    // The map key is the venue serial used later to open that venue from an info
                    // window click.
                    Marker oldMarker = mMarkerMap.put(id, marker);
                    if (oldMarker != null) {
                        oldMarker.remove();
                    }
                }
            });
        }

        @Override
        public void onKmlReady(MapUtil.KmlResult kmlResult) {
            Util.runOnUiThread(new KmlRunnable(MapSection.this, kmlResult));
        }

        @Override
        public void onTorchMarkerReady(MarkerOptions torchMarkerOptions) {
            Util.runOnUiThread(new TorchMarkerRunnable(MapSection.this, torchMarkerOptions));
        }
    };

    /**
     * Create a new {@link MapSection}
     *
     * @param sectionInfo the section info cursor
     * @param view        the {@link DetailsView} that should be attached
     * @param dataObject  the {@link DataObject} the managed data object
     */
    public MapSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);

        mVenue = DataObjectUtil.getVenueFromObject(dataObject);

        mNoMap = new TextView(getContext());
        mNoMap.setText("No map");

        mSameVenueForAllSiblings = true;
        if (isType(DetailsType.EVENT)) {
            Event event = (Event) dataObject;
            // This runs the sibling query on the calling thread, inside the constructor.
            Cursor cursor = event.selfAndSiblingsCursorLoader(mActivity).loadInBackground();
            long venueSerial = 0;
            // Serial 0 is treated as "not yet seen". For example, serials 12, 12, 15 clear the
            // flag at the third row and stop the loop. A sibling with serial 0 after a nonzero one
            // also counts as different.
            while (cursor.moveToNext() && mSameVenueForAllSiblings) {
                long eventVenueSerial = cursor.getLong(
                        Event.getProjectionEvents().index("venue.serial"));
                if (venueSerial == 0) {
                    venueSerial = eventVenueSerial;
                } else if (venueSerial != eventVenueSerial) {
                    // not all the same
                    mSameVenueForAllSiblings = false;
                }
            }
            cursor.close();
        }
    }

    @Override
    public Status getStatus() {
        // For events, the map section is attached only when the event has a venue that every
        // sibling shares, so a single venue map is meaningful. Other types need a venue that
        // exists and has coordinates.
        if (isType(DetailsType.EVENT)) {
            return mSameVenueForAllSiblings && mVenue.exist() ? Status.VISIBLE : Status.NOT_ATTACHED;
        } else {
            return mVenue != null && mVenue.exist() && mVenue.latLng() != null ?
                    Status.VISIBLE : Status.NOT_ATTACHED;
        }
    }

    @Override
    protected View initView() {

        View view;
        if (playStoreNotAvailable()) {
            view = createMapErrorView();
        } else {
            View mapView = createMapView();
            // This must run after createMapView, because it reads mMapView. setupMapView returns
            // early when no GoogleMap is available.
            setupMapView();

            mDetailMapController = new DetailMapController(mVenue, mapReadyListener);
            mDetailMapController.initMaps(getActivity());

            if (isType(DetailsType.EVENT)) {
                view = new LinearLayout(getContext());
                ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
                View venueRow = ViewUtil.MakeRowItem.with(getContext(), mVenue.name())
                        .setSubtitle(mVenue.subtitle())
                        .setThumbnailDefault(
                                ViewUtil.getPlaceholderDrawable(getContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE))
                        .setThumbnailUrl(mVenue.picture_url())
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ReplaceInfoUtil.post(mVenue);
                            }
                        }).getView();
                ((LinearLayout) view).addView(venueRow);
                // The venue row is always shown for events, but the map is added only when the
                // venue has coordinates.
                if (mVenue.latLng() != null) {
                    ((LinearLayout) view).addView(mapView);
                }
            } else {
                view = mapView;
            }
        }
        return view;
    }

    /**
     * Return a {@link View} that prints out the map error to the user.
     */
    private View createMapErrorView() {

        return mNoMap;
    }

    /**
     * Setup the map view. Currently this is just disabling all options and
     * making it un interact-able.
     */
    private void setupMapView() {

        GoogleMap gmap = mMapView.getMap();

        // no map available, the error view is shown instead
        if (gmap == null) {
            return;
        }

        UiSettings settings = gmap.getUiSettings();

        settings.setZoomControlsEnabled(false);

        settings.setAllGesturesEnabled(false);

        // Set a click listener to forward to the big map
        gmap.setOnMapClickListener(createMapClickListener());

        // This call's returned listener is discarded, so it has no effect.
        createMapClickListener();
    }

    private GoogleMap.OnMapClickListener createMapClickListener() {
        return new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Nav nav = new Nav(Nav.PATH_MAP_DETAIL);
                nav.setSerial("" + mVenue.serial());
                ReplaceInfoUtil.post(nav);
            }
        };
    }

    /**
     * Create the provider map view.
     */
    protected View createMapView() {

        View view = View.inflate(mContext, R.layout.details_map, null);

        mMapView = (MapView) view.findViewById(R.id.map_view);
        MapsInitializer.initialize(mContext);

        // The MapView is driven by hand, created and resumed here, so onResume, onPause and
        // onDestroy below must forward to it for the rest of its life.
        mMapView.onCreate(null);
        mMapView.onResume();

        // If there is no GoogleMap, the "No map" text is returned in place of the inflated layout.
        if (mMapView.getMap() == null) {
            return mNoMap;
        } else {
            mMapView.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(final Marker marker) {
                    // NOTE: We are using marker equality to figure out what map pin was clicked on.
                    // It's POSSIBLE that the hash code, or equality method could change in the future
                    // and invalidate clicking on markers.
                    for (Map.Entry<Long, Marker> set : mMarkerMap.entrySet()) {
                        // A clicked marker is matched by equality against the stored markers to
                        // recover its venue serial. The open is posted so it runs after the click
                        // handling.
                        if (marker.equals(set.getValue())) {
                            final Venue venue = new Venue(set.getKey());
                            mMapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ReplaceInfoUtil.post(venue);
                                }
                            });
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Refresh the map view.
     */
    public void refreshMap() {

        // refreshMap can be called from the data listener before initView, or when Play services
        // are missing. Both mMapView and the controller position are checked before the camera
        // moves.
        if (null != mMapView) {
            LatLng center = mDetailMapController.getMapPosition();
            float zoom = mDetailMapController.getZoomLevel();

            if (mMapView.getMap() != null && center != null) {
                mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
                mDetailMapController.setOverlay(mMapView.getMap());
            }
        }
    }

    /**
     * Return true that the google play store is <b>not</b> available.
     */
    private boolean playStoreNotAvailable() {

        return !Util.isGooglePlayStoreAvailable(getContext());
    }

    @Override
    public void onCreate(Bundle savedState) {
        // the map view is created in createMapView
    }

    @Override
    public void onRestore(Bundle savedState) {

    }

    @Override
    public void onSave(Bundle stateToSave) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(stateToSave);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public boolean onBackPress() {

        return false;
    }
}
