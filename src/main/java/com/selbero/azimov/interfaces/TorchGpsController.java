/*
 * Starts polling and reports marker options through a finish-result listener.
 */
package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;

public interface TorchGpsController extends LifeCycleObserver {

    public void startPolling(OnFinishResultListener<MarkerOptions> finishResultListener);

}
