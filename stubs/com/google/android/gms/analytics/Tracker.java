/*
 * Stand-in for Google Play services analytics' Tracker: an analytics service is not served to this
 * build, so the tracker drops every hit it is sent instead of posting it.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Sends hits for one property; here every hit and setting is dropped.
 */
public class Tracker {

    /**
     * The id is dropped; real trackers send it.
     */
    Tracker(String trackingId) {
    }

    /**
     * @param anonymize true to anonymize the sender's IP in later hits
     */
    public synchronized void setAnonymizeIp(boolean anonymize) {
    }

    /**
     * @param screenName the screen name of later hits
     */
    public synchronized void setScreenName(String screenName) {
    }

    /**
     * Sends a hit, as made by a {@link HitBuilders} builder; the stand-in drops it.
     *
     * @param hit the hit's fields
     */
    public synchronized void send(Map<String, String> hit) {
    }
}
