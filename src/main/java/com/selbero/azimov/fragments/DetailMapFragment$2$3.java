package com.selbero.azimov.fragments;

import com.google.android.gms.maps.model.MarkerOptions;

class DetailMapFragment$2$3 implements Runnable {
    final DetailMapFragment$2 outer;
    final MarkerOptions torchMarkerOptions;

    DetailMapFragment$2$3(final DetailMapFragment$2 detailmapfragment2, MarkerOptions markerOptions) {
        super();
        this.outer = detailmapfragment2;
        this.torchMarkerOptions = markerOptions;
    }

    public void run() {
        // Removing the previous marker first keeps at most one torch marker on the map.
        if (DetailMapFragment.getTorchMarker(this.outer.this$0) != null) {
            DetailMapFragment.getTorchMarker(this.outer.this$0).remove();
        }

        DetailMapFragment.setTorchMarker(this.outer.this$0, this.outer.this$0.getMap().addMarker(this.torchMarkerOptions));
    }
}
