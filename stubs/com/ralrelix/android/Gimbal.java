/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.Gimbal. The SDK drives the
 * device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in: it keeps the API key and the application, which the managers need before they monitor.
 */
package com.ralrelix.android;

import android.app.Application;

import com.ralrelix.proximity.core.locator.ProximityServiceLocator;

/**
 * The SDK's set-up.
 */
public final class Gimbal {

    private static volatile String sApiKey;

    private Gimbal() {
    }

    /**
     * Sets the key of the app and the application the SDK works in.
     *
     * @param application the application
     * @param apiKey      the app's key
     */
    public static void setApiKey(Application application, String apiKey) {
        ProximityServiceLocator.getInstance().setContext(application);
        sApiKey = apiKey;
    }

    /** @return true once setApiKey has been given a key */
    static boolean hasApiKey() {
        return sApiKey != null && !sApiKey.isEmpty();
    }
}
