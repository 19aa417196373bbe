/*
 * Draws a loaded KML result on the fragment's map on the UI thread and then frames the camera on
 * it. Each marker and polyline is added to the map, and each of their points goes into one bounds
 * builder. The camera is animated to those bounds. Last, the fragment is marked as having its KML
 * loaded, so a later map attach does not load it again.
 */
package com.selbero.azimov.fragments;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.util.MapUtil;

class KmlResultRunnable implements Runnable {
  
  final KmlResultListener listener;
  final MapUtil.KmlResult result;
  
  KmlResultRunnable(KmlResultListener listener, MapUtil.KmlResult result) {
    this.listener = listener;
    this.result = result;
  }
  
  @Override
  public void run() {
    // View all points
    final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder(); 
    
    // Marker
    for(MarkerOptions markerOptions : result.markerOptionsList) {
      listener.fragment.mMap.addMarker(markerOptions);
      // Both markers and every polyline vertex widen the bounds, so the camera frame covers all
      // drawn geometry.
      latLngBoundsBuilder.include(markerOptions.getPosition());
    }
    // Polylines
    for(PolylineOptions polylineOptions : result.polylineOptionsList) {
      listener.fragment.mMap.addPolyline(polylineOptions);
      for(LatLng latLng : polylineOptions.getPoints()) {
        latLngBoundsBuilder.include(latLng);
      }
    }
    // The bounds builder needs at least one included point before build(). The 100 is padding in
    // pixels kept between the bounds and the map edges.
    listener.fragment.mMap.animateCamera(
        CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 100));
  
    // This runs only after drawing, so the flag is true only once the layer is actually on the
    // map.
    Places_F.setKmlLoaded(listener.fragment, true);
  }
}
