/*
 * Stand-in for Google Play services analytics: an analytics service is not served to this build
 * (and would send hits to a remote server), so this entry point makes trackers that drop their
 * hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The analytics entry point; one per process.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /**
     * Gets the process-wide instance.
     *
     * @param context any context
     * @return the instance
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Makes a tracker for a property.
     *
     * @param trackingId the property's tracking id (e.g. "UA-XXXX-Y")
     * @return the new tracker
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
