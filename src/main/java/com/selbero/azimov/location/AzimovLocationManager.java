package com.selbero.azimov.location;

import android.content.Context;

/**
 * Made once when the model starts; nothing in the app asks more of it.
 */
public final class AzimovLocationManager {

    private static AzimovLocationManager sInstance;

    /**
     * Private, so getInstance is the only way to get one.
     */
    private AzimovLocationManager() {
    }

    /**
     * The app's location manager (made on first use).
     */
    public static synchronized AzimovLocationManager getInstance(Context context) {
        // Synchronized, so threads racing on first use still share one instance.
        if (sInstance == null) {
            sInstance = new AzimovLocationManager();
        }
        return sInstance;
    }
}
