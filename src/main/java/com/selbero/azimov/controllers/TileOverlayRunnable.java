/*
 * Wraps one call that applies the tile overlay from the overlays folder to a Google map, so it can
 * be handed off as a Runnable and run later.
 */
package com.selbero.azimov.controllers;

import com.google.android.gms.maps.GoogleMap;
import com.selbero.azimov.util.MapOverlaysUtils;

class TileOverlayRunnable implements Runnable {
  final GoogleMap mGoogleMap;
  final String mOverlaysFolder;

  TileOverlayRunnable(final GoogleMap googleMap, final String overlaysFolder) {
    this.mGoogleMap = googleMap;
    this.mOverlaysFolder = overlaysFolder;
  }

  @Override public void run() {
    MapOverlaysUtils.setTileOverlay(this.mGoogleMap, this.mOverlaysFolder);
  }
}
