/*
 * Stand-in for the beacon (proximity) SDK's
 * com.ralrelix.proximity.core.locator.ProximityServiceLocator. The SDK drives the device's
 * Bluetooth radio and the maker's servers and is not served here, so this is a plain stand-in: it
 * holds the application that Gimbal.setApiKey gives it.
 */
package com.ralrelix.proximity.core.locator;

import android.content.Context;

/**
 * Where the SDK's parts find what they share.
 */
public final class ProximityServiceLocator {

    private static final ProximityServiceLocator sInstance = new ProximityServiceLocator();

    private volatile Context mContext;

    private ProximityServiceLocator() {
    }

    /** @return the locator */
    public static ProximityServiceLocator getInstance() {
        return sInstance;
    }

    /** @param context the application the SDK works in */
    public void setContext(Context context) {
        mContext = context;
    }

    /** @return the application the SDK works in, or null before Gimbal.setApiKey */
    public Context getContext() {
        return mContext;
    }
}
