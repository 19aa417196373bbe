/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.location.LocationRequestOptions (the SDK
 * is not served here; see com.urbanairship.UAirship): the settings of the location updates.
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

/**
 * How location updates are requested.
 */
public class LocationRequestOptions {

    private final int mPriority;
    private final float mMinDistance;
    private final long mMinTimeMillis;

    private LocationRequestOptions(Builder builder) {
        mPriority = builder.mPriority;
        mMinDistance = builder.mMinDistance;
        mMinTimeMillis = builder.mMinTimeMillis;
    }

    /** @return the accuracy/power priority */
    public int getPriority() {
        return mPriority;
    }

    /** @return the distance, in metres, between updates */
    public float getMinDistance() {
        return mMinDistance;
    }

    /** @return the time, in milliseconds, between updates */
    public long getMinTime() {
        return mMinTimeMillis;
    }

    /**
     * Builds the options.
     */
    public static class Builder {
        private int mPriority;
        private float mMinDistance;
        private long mMinTimeMillis;

        /** @param priority the accuracy/power priority */
        public Builder setPriority(int priority) {
            mPriority = priority;
            return this;
        }

        /** @param meters the distance between updates */
        public Builder setMinDistance(float meters) {
            mMinDistance = meters;
            return this;
        }

        /** @param time the time between updates, in unit */
        public Builder setMinTime(long time, TimeUnit unit) {
            mMinTimeMillis = unit.toMillis(time);
            return this;
        }

        /** @return the options */
        public LocationRequestOptions create() {
            return new LocationRequestOptions(this);
        }
    }
}
