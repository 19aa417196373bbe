/*
 * Waits for a file cache download and, when it matches the expected marker URL, decodes the image
 * as a map marker bitmap and sets it as the venue's pin on the detail map controller.
 */
package com.selbero.azimov.controllers;

import android.graphics.Bitmap;

import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;

import java.io.File;

class MarkerLoadListener implements FileCache.Listener {
  final DetailMapController mController;
  final String mMarkerUrl;
  final Venue mVenue;

  MarkerLoadListener(final DetailMapController controller, final String markerUrl, final Venue venue) {
    this.mController = controller;
    this.mMarkerUrl = markerUrl;
    this.mVenue = venue;
  }

  @Override public void resourceLoaded(String url, File file, String message, boolean newThread) {
    // Callbacks for other URLs are ignored; message and newThread are not used.
    if (url.equals( this.mMarkerUrl)) {
      Bitmap venueIcon = ImageUtil.loadBitmapMapMarkerFromUrl(DetailMapController.getContext(this.mController), url, null);
      DetailMapController.setVenuePin(this.mController, this.mVenue, venueIcon);
    }
  }
}
