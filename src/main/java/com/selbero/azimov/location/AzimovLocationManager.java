package com.selbero.azimov.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * The app's access to the device's location service, made once when the model starts.
 */
public final class AzimovLocationManager {

    private static AzimovLocationManager sInstance;

    private final LocationManager mLocationManager;

    private AzimovLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The app's location manager (made with the application context on first use).
     */
    public static synchronized AzimovLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AzimovLocationManager(context.getApplicationContext());
        }
        return sInstance;
    }
}
