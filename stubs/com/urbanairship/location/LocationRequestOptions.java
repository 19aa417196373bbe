/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.location.LocationRequestOptions (the SDK
 * is not served here; see com.urbanairship.UAirship): the settings of the location updates, which
 * the stand-in takes and drops (it reports no locations).
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

/**
 * How location updates are requested.
 */
public class LocationRequestOptions {

    private LocationRequestOptions() {
    }

    /**
     * Builds the options.
     */
    public static class Builder {

        /** @param priority the accuracy/power priority */
        public Builder setPriority(int priority) {
            return this;
        }

        /** @param meters the distance between updates */
        public Builder setMinDistance(float meters) {
            return this;
        }

        /** @param time the time between updates, in unit */
        public Builder setMinTime(long time, TimeUnit unit) {
            return this;
        }

        /** @return the options */
        public LocationRequestOptions create() {
            return new LocationRequestOptions();
        }
    }
}
