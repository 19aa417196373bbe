package com.selbero.azimov.fragments;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.util.MapUtil;

class DetailMapFragment$2$2 implements Runnable {
    final DetailMapFragment$2 outer;
    final MapUtil.KmlResult kmlResult;

    DetailMapFragment$2$2(final DetailMapFragment$2 detailmapfragment2, MapUtil.KmlResult result) {
        super();
        this.outer = detailmapfragment2;
        this.kmlResult = result;
    }

    public void run() {
        // The bounds builder is created lazily and shared with other callers, so successive KML
        // results widen one camera bound instead of replacing it.
        if (DetailMapFragment.getBoundsBuilder(this.outer.this$0) == null) {
            DetailMapFragment.setBoundsBuilder(this.outer.this$0, new LatLngBounds.Builder());
        }

        for (MarkerOptions markerOptions : this.kmlResult.markerOptionsList) {
            this.outer.this$0.getMap().addMarker(markerOptions);
            DetailMapFragment.getBoundsBuilder(this.outer.this$0).include(markerOptions.getPosition());
        }

        // add overlays
        for (PolylineOptions polylineOptions : this.kmlResult.polylineOptionsList) {
            this.outer.this$0.getMap().addPolyline(polylineOptions);

            // Every polyline vertex is included so the camera frames whole lines, not just the
            // markers.
            for (LatLng latLng : polylineOptions.getPoints()) {
                DetailMapFragment.getBoundsBuilder(this.outer.this$0).include(latLng);
            }
        }

        // handle camera
        this.outer.this$0.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(DetailMapFragment.getBoundsBuilder(this.outer.this$0)
                .build(), 100));
    }
}
