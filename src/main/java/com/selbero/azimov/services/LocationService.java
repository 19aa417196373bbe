package com.selbero.azimov.services;

import android.content.Context;

/**
 * Made when the app starts (LocationUtil.LOCATION_SERVICE); nothing in the app asks more of it.
 */
public class LocationService {

    /**
     * @param context any context
     */
    public LocationService(Context context) {
    }
}
