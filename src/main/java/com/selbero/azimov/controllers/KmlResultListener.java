/*
 * Passes a finished KML load to the detail map controller's listener, but only when the load
 * reports success and returns a result.
 */
package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.util.MapUtil;

class KmlResultListener implements OnFinishResultListener<MapUtil.KmlResult> {
  final DetailMapController mController;

  KmlResultListener(final DetailMapController controller) {
    this.mController = controller;
  }

  @Override public void onFinish(Boolean success, MapUtil.KmlResult kmlResult) {
    // The Boolean is checked for null before unboxing, so a null flag is treated as failure
    // instead of throwing.
    if ( success != null &&  success && kmlResult != null) {
      DetailMapController.getListener(this.mController).onKmlReady(kmlResult);
    }
  }
}
