/*
 * Receives each torch polling result and, only on success with marker options, hands them to the
 * UI thread to replace the fragment's torch marker.
 */
package com.selbero.azimov.fragments;

import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.util.Util;

class TorchMarkerResultListener implements OnFinishResultListener<MarkerOptions>  {
  final Places_F fragment;
  
  TorchMarkerResultListener(Places_F fragment) { 
    this.fragment = fragment; 
  }
  
  @Override
  public void onFinish(Boolean result, final MarkerOptions torchMarkerOptions) {
    // A null or false Boolean, or missing options, is dropped, so the existing marker stays on the
    // map.
    if(result != null && result && torchMarkerOptions != null) {
      Util.runOnUiThread(new TorchMarkerRunnable(this, torchMarkerOptions));
    }
  }
}
