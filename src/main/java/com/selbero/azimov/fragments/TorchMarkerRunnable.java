/*
 * Replaces the fragment's torch marker on the UI thread. Any previous marker is removed, the new
 * options are added to the map, and the returned marker is stored.
 */
package com.selbero.azimov.fragments;

import com.google.android.gms.maps.model.MarkerOptions;

class TorchMarkerRunnable implements Runnable {
  final TorchMarkerResultListener listener;
  final MarkerOptions torchMarkerOptions;
  
  TorchMarkerRunnable(TorchMarkerResultListener listener, MarkerOptions torchMarkerOptions) {
    this.listener = listener;
    this.torchMarkerOptions = torchMarkerOptions;
  }
  
  @Override
  public void run() {
    // Remove existing marker
    if(Places_F.getTorchMarker(listener.fragment) != null) Places_F.getTorchMarker(listener.fragment).remove(); 
    // New marker
    Places_F.setTorchMarker(listener.fragment, listener.fragment.mMap.addMarker(torchMarkerOptions));
  }
}
