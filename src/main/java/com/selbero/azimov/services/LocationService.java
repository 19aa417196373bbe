package com.selbero.azimov.services;

import android.content.Context;
import android.location.LocationManager;

/**
 * The app's access to the device's location, made when the app starts.
 */
public class LocationService {

    private final LocationManager mLocationManager;

    /**
     * @param context any context
     */
    public LocationService(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
