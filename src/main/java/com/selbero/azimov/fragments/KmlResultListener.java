/*
 * Receives the result of the asynchronous KML load and, only when it succeeded with a result,
 * hands that result to the UI thread to be drawn on the fragment's map.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;

class KmlResultListener implements OnFinishResultListener<MapUtil.KmlResult> {
  final Places_F fragment;
  
  KmlResultListener(Places_F fragment) { 
    this.fragment = fragment; 
  }

  @Override
  public void onFinish(Boolean result, final MapUtil.KmlResult kmlResult) {
    // A null Boolean counts as failure, and checking it first avoids unboxing null.
    if(result != null && result && kmlResult != null) {
      Util.runOnUiThread(fragment, new KmlResultRunnable(this, kmlResult));
    }
  }
}
