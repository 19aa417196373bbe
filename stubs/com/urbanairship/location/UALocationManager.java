/*
 * Stand-in for the Urban Airship SDK's location manager,
 * com.urbanairship.location.UALocationManager (the SDK is not served here; see
 * com.urbanairship.UAirship). It takes the options and the on/off state and drops them; it reports
 * no locations (there is no location server to report to).
 */
package com.urbanairship.location;

/**
 * The location updates state.
 */
public class UALocationManager {

    /** @param options how updates are requested */
    public synchronized void setLocationRequestOptions(LocationRequestOptions options) {
    }

    /** @param enabled whether location updates are on */
    public synchronized void setLocationUpdatesEnabled(boolean enabled) {
    }
}
