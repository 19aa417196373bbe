/*
 * Map fragment that shows the venues of the current map region. When the map attaches, it resets
 * the map and loads the region's KML layer, unless it is already loaded. It also starts polling
 * for the torch marker, whose results come back through the listener and runnable helper classes.
 * refreshMap sets the header, fills the tile overlay and restarts the pins loader, whose cursor
 * becomes map pins. While resumed, a tile download listener rewrites the header with download and
 * unzip progress. An OnMapRefresh bus event forces a refresh when its URL matches the current
 * overlay.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.TorchGpsControllerImpl;
import com.selbero.azimov.interfaces.TorchGpsController;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

public class Places_F extends MapExtended_F
    implements LoaderManager.LoaderCallbacks<Cursor>, VenueFilter_F.VenueFilterSubscriber {

  /**
   * Loader id shared by restartLoader, onCreateLoader and onLoadFinished to recognise the pins
   * query.
   */
  private static final int LOADER_PINS = 1;

  /**
   * Kept from onViewCreated so shouldAttachDeepMap can tell a fresh view from a restored one.
   */
  private Bundle mSavedInstanceState;

  /**
   * Current torch marker on the map, replaced by TorchMarkerRunnable on each successful poll
   * result.
   */
  private Marker mTorchMarker;

  /**
   * Set only by KmlResultRunnable after drawing. Because it lives on the fragment instance, a
   * reattached map on the same instance skips the KML reload.
   */
  private boolean mKmlLoaded;

  /**
   * Polling is started in onMapFragmentAttached, and onResume and onPause are forwarded to it.
   */
  private final TorchGpsController mTorch = new TorchGpsControllerImpl();

  /**
   * These static accessors let the package-level helper runnables read and replace the private
   * marker and flag.
   */
  static Marker getTorchMarker(Places_F fragment) {
    return fragment.mTorchMarker;
  }

  static void setTorchMarker(Places_F fragment, Marker marker) {
    fragment.mTorchMarker = marker;
  }

  static void setKmlLoaded(Places_F fragment, boolean kmlLoaded) {
    fragment.mKmlLoaded = kmlLoaded;
  }
  
  @Override
  public void onMapFragmentAttached() {
    super.onMapFragmentAttached();
    // Without a map nothing is set up; initialisation runs each time the map fragment attaches
    // with a map.
    if (mMap != null) {
      initDataset(null);
      displaySplitActionBar();
      cleanMapAndShow();
      // the KML layer of the region and the torch marker, drawn over the cleaned map
      if (!mKmlLoaded) {
        MapUtil.loadKml(MapRegion.getCurrentKmlUrl(getActivity()), new KmlResultListener(this));
      }
      // Polling restarts on every attach, even when the KML layer is already loaded.
      mTorch.startPolling(new TorchMarkerResultListener(this));
    }
  }
  
  @Override
  protected boolean shouldAttachDeepMap() {
    // Deep map attaches only when enabled in settings and the view is not being restored from
    // saved state.
    return DeepMapSettings.getInstance().isEnabled() && mSavedInstanceState == null;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Stored before the super call so the saved state is in place for the rest of view setup.
    mSavedInstanceState = savedInstanceState;
    super.onViewCreated(view, savedInstanceState);
    // Customize the header
    Drawable d = Theme.DrawableBuilder.with(getApplicationContext()).res(R.drawable.ic_map_selector).build();
    Theme.tintDrawableWithColor(getApplicationContext(), d, R.color.topbar_textColor);
    ((ImageView) getView().findViewById(R.id.icon)).setImageDrawable(d);
    
    // Select button
    TextView txtChange = (TextView) getView().findViewById(R.id.map_header_change);
    txtChange.setTextColor(Theme.GetColor.with(getApplicationContext()).res(R.color.topbar_select_btn_textColor)
        .getColor().intValue());
    // The configured label replaces the default button text only when it is non-empty.
    String text = Settings.getString("SEMANTICS_mapregion_button_name_multiple_maps");
    if(!TextUtils.isEmpty(text)) {
      txtChange.setText(text);
    }
    // With zero or one region there is nothing to switch to, so the change button is hidden,
    // though its listener is still set.
    final boolean hasManyRegions = MapRegion.getCount(getActivity()) > 1;
    if(!hasManyRegions) txtChange.setVisibility(View.GONE);
    txtChange.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchMapsList();
      }
    });
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  @Override
  public void onDestroyView() {
    // Otto throws IllegalArgumentException when this object is not registered. It is caught and
    // logged so super.onDestroyView still runs.
    try {
      BusProvider.getInstance().unregister(this);
    } catch(IllegalArgumentException e) {
      Log.e(this, "onDestroyView", e);
    }
    super.onDestroyView();
  }

  @Override
  public boolean registerBusProviderOnCreateOnDestroy() {
    return true;
  }
  
  /**
   * Add the download listener
   */
  @Override
  public void onResume() {
    super.onResume();
    // The listener is added here and removed in onPause, so header progress updates reach only a
    // resumed fragment.
    MapTileDownloader.getInstance().addListener(mTileDownloadListener);
    mTorch.onResume();
  }
  
  /**
   * Remove the download listener
   */
  @Override
  public void onPause() {
    super.onPause();
    MapTileDownloader.getInstance().removeListener(mTileDownloadListener);
    mTorch.onPause();
  }
  
  /**
   * On refresh, if the current overlay url is equal to refresh request, do refresh
   * @param onMapRefresh
   */
  @Subscribe 
  public void onMapRefresh(OnMapRefresh onMapRefresh) {
    // The event's URL may be null, and then the event is ignored. Only a refresh aimed at the
    // overlay now shown triggers work.
    if(onMapRefresh.overlayUrl != null && onMapRefresh.overlayUrl.equals(MapRegion.getCurrentOverlayUrl(getActivity()))) {
      // While this is null, the download and unzip progress callbacks below ignore every URL until
      // the field is set again.
      mTileOverlayUrl = null;
      refreshMap();
    }
  }

  /**
   * Bus event whose overlay URL names the overlay to refresh.
   */
  public static class OnMapRefresh {
    public String overlayUrl;
    
    public OnMapRefresh(String overlayUrl) {
      this.overlayUrl = overlayUrl;
    }
  }
  
  
  /**
   * On Clean and Show: Show the same actionbar as the split layout
   */
  @Override
  public void cleanMapAndShow() {
    // ensure actionbar as in column layout
    displaySplitActionBar();
    // The split action bar is applied before the parent cleans and shows the map.
    super.cleanMapAndShow();
  }



  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    displaySplitActionBar();
  }

 
  /*
   * MAP REGIONS 
   */

  @Override
  protected long getMapRegionSerial() {
    return MapRegion.getCurrentMapRegionSerial(getActivity());
  }
  
  /**
   * Populate overlay
   * launch venue loader
   * Set header
   * 
   */
  @Override
  protected void refreshMap() {
    // Steps run in order: header from the current overlay URL, then the tile overlay, then the
    // venue pins query.
    if(mMap != null) {
      String currentOverlayUrl = MapRegion.getCurrentOverlayUrl(getActivity());
      setMapRegionHeaderTitle(currentOverlayUrl);
      populateOverlay(currentOverlayUrl);
      launchMapPinsLoader();
    }
  }
  
  /**
   * Wait for map to be packaged/downloaded to add the Initialising... text
   */
  protected MapTileDownloader.MapOverlayDownloadListener mTileDownloadListener = new MapTileDownloader.MapOverlayDownloadListener() {
    // Highest percentages seen so far, shared across all overlays and never reset here. A callback
    // updates the header only when its value exceeds the stored one.
    int previousDownloadProgress = 0;
    int previousUnzipProgress = 0;
    
    @Override
    public void onUpdate(final int inProgress, final int inQueue) {
      Util.runOnUiThread(Places_F.this, new Runnable() {
        @Override
        public void run() {
          // No download active and none queued, so the header goes back to the plain region title.
          if(inProgress + inQueue == 0) {
            setMapRegionHeaderTitle(null);
          }
          else { 
            final TextView headerTitleTV = (TextView)getView().findViewById(R.id.map_header_title);
            headerTitleTV.setText(getMapRegionHeaderTitle() 
                           + " - "
                           + Settings.getString("SEMANTICS_map_download_text", R.string.map_overlay_downloading)
                           + "...");
          }
        }
      });
    }

    @Override
    public void onDownloadProgress(String overlayUrl, final int progress) {
      // Progress for any overlay other than the one being shown is ignored.
      if(mTileOverlayUrl != null && mTileOverlayUrl.equals(overlayUrl)) {
        if(progress > previousDownloadProgress) {
          previousDownloadProgress = progress;
          
          Util.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run () {
              // The runnable may run after the view is gone, so both the view and the title are
              // checked before writing. For example, progress 40 gives "<title> - <download text>
              // (40%)".
              if(getView() != null) {
                final String headerTitle = getMapRegionHeaderTitle();
                if(headerTitle != null) {
                  final TextView headerTitleTV = (TextView)getView().findViewById(R.id.map_header_title);
                  headerTitleTV.setText(headerTitle 
                                 + " - "
                                 + Settings.getString("SEMANTICS_map_download_text", R.string.map_overlay_downloading)
                                 + " (" + progress + "%)");
                }
              }
            }
          });
        }
      }
    }
    
    @Override 
    public void onUnzipProgress(String overlayUrl, final int progress) {
      if(mTileOverlayUrl != null && mTileOverlayUrl.equals(overlayUrl)) {
        if(progress > previousUnzipProgress) {
          previousUnzipProgress = progress;
          
          Util.runOnUiThread(Places_F.this, new Runnable() {
            @Override
            public void run () {
              final String headerTitle = getMapRegionHeaderTitle();
              // The same guards as for download progress; this uses the install text instead of
              // the download text.
              if(headerTitle != null && getView() != null) {
                final TextView headerTitleTV = (TextView)getView().findViewById(R.id.map_header_title);
                headerTitleTV.setText(headerTitle 
                               + " - "
                               + Settings.getString("SEMANTICS_map_install_text", R.string.map_overlay_initialising)
                               + " (" + progress + "%)");
              }
            }
          });
        }
      }
    }
  };
  
  
  /**
   * Set Title using the region ==> buildingname
   */
  private void setMapRegionHeaderTitle(String currentOverlayUrl) {
    // This is null when there are no regions, and then the header is hidden.
    String currentMapRegionNameHeader = getMapRegionHeaderTitle();
    if(!TextUtils.isEmpty(currentMapRegionNameHeader)) {
      // Update the header if new map begin download / copy file to add the "Initialising" text
      if((PrefsGlobal.getInstance().get("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", false) 
              && MapRegion.isMapRegionPackaged(getActivity(), currentOverlayUrl))
          || (MapTileDownloader.isOverlayBeingDownloaded(currentOverlayUrl))) {
        currentMapRegionNameHeader += " - " + Settings.getString("SEMANTICS_map_install_text", R.string.map_overlay_initialising) + "...";
      }
      TextView headerTitle = (TextView)getView().findViewById(R.id.map_header_title);
      headerTitle.setVisibility(View.VISIBLE);
      headerTitle.setText(currentMapRegionNameHeader);
      // Theme
      headerTitle.setTextColor(Theme.GetColor.with(Controller.getInstance()).res(R.color.topbar_textColor)
          .getColor().intValue());
    } else {
      ((TextView)getView().findViewById(R.id.map_header_title)).setVisibility(View.GONE);
    }
  }

  private String getMapRegionHeaderTitle() {
    String currentMapRegionNameHeader = null;
    // Only a positive region count yields a subtitle; otherwise null is returned.
    final int count = MapRegion.getCount(getActivity());
    if(count > 0) {
      currentMapRegionNameHeader = MapRegion.getCurrentMapRegionNameSubtitle(getActivity());
    }
    return currentMapRegionNameHeader;
  }
  
  private void populateOverlay(String currentOverlayUrl) {
    // The serial is read afresh, so the overlay matches the region current at this call.
    long mapRegionSerial = MapRegion.getCurrentMapRegionSerial(getActivity());
    populateOverlayFromMapRegionSerial(currentOverlayUrl, mapRegionSerial);
  }

  /**
   * Launch map pins loader
   */
  private void launchMapPinsLoader() {
    // restartLoader drops any earlier pins query, so each refresh requeries with the current
    // filter categories and zoom.
    getLoaderManager().restartLoader(LOADER_PINS, null, this);
  }
  
  /**
   * Map pins onCreateLoader
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Unknown ids fall through and return null.
    SqlCursorLoader loader = null;
    switch(id) {
    case LOADER_PINS:
      CameraPosition cameraPosition = mMap.getCameraPosition();
      // The current camera zoom is passed to the venue query with the region serial and the
      // selected categories.
      float zoomLevel = cameraPosition.zoom;
      LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
      long currentMapRegionSerial = MapRegion.getCurrentMapRegionSerial(getActivity());
      loader = Venue.placesCursorLoader(getActivity(), VenueFilter_F.getSelectedCategories(), currentMapRegionSerial,
          zoomLevel, null);
      break;
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // The activity indicator is hidden for any finished loader, before its id is checked.
    hideActivityIndicator();
    
    switch(cursorLoader.getId()) {
    case LOADER_PINS:
      // The cursor goes straight to populateMapPins. onLoaderReset keeps no cursor reference to
      // release.
      populateMapPins(cursor);
      break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Do nothing
  }


  /*
   * VENUE FILTER
   */
  @Override
  @Subscribe
  public void onVenueFilterUpdated(VenueFilter_F.VenueFilterSubscriber.VenueFilterUpdated msg) {
    // The @Subscribe annotation here lets the bus deliver filter updates to this fragment; the
    // handling is the parent's.
    super.onVenueFilterUpdated(msg);
  }

}
