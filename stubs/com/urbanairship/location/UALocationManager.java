/*
 * Stand-in for the Urban Airship SDK's location manager,
 * com.urbanairship.location.UALocationManager (the SDK is not served here; see
 * com.urbanairship.UAirship). It keeps the options and the on/off state; it reports no locations
 * (there is no location server to report to).
 */
package com.urbanairship.location;

/**
 * The location updates state.
 */
public class UALocationManager {

    private LocationRequestOptions mOptions;
    private boolean mUpdatesEnabled;

    /** @param options how updates are requested */
    public synchronized void setLocationRequestOptions(LocationRequestOptions options) {
        mOptions = options;
    }

    /** @return how updates are requested, or null if never set */
    public synchronized LocationRequestOptions getLocationRequestOptions() {
        return mOptions;
    }

    /** @param enabled whether location updates are on */
    public synchronized void setLocationUpdatesEnabled(boolean enabled) {
        mUpdatesEnabled = enabled;
    }

    /** @return whether location updates are on */
    public synchronized boolean isLocationUpdatesEnabled() {
        return mUpdatesEnabled;
    }
}
