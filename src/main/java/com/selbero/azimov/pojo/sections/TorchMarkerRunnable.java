package com.selbero.azimov.pojo.sections;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Simple runnable to process torch marker on ui thread
 */
class TorchMarkerRunnable implements Runnable {

    final MapSection section;
    final MarkerOptions torchMarkerOptions;

    TorchMarkerRunnable(MapSection section, MarkerOptions torchMarkerOptions) {
        this.section = section;
        this.torchMarkerOptions = torchMarkerOptions;
    }

    @Override
    public void run() {

        // remove any existing torch marker
        if (section.mTorchMarker != null) {
            section.mTorchMarker.remove();
        }

        // add new torch marker to map
        section.mTorchMarker = section.mMapView.getMap().addMarker(torchMarkerOptions);
    }
}
