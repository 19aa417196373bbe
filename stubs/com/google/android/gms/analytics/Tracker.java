/*
 * Stand-in for Google Play services analytics' Tracker: an analytics service is not served to this
 * build, so the tracker keeps every hit it is sent in memory instead of posting it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits for one property; each hit carries the tracker's own values (property, screen name,
 * IP anonymizing) under the hit's fields.
 */
public class Tracker {

    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    /**
     * @param anonymize true to anonymize the sender's IP in later hits
     */
    public synchronized void setAnonymizeIp(boolean anonymize) {
        mParams.put("&aip", anonymize ? "1" : "0");
    }

    /**
     * @param screenName the screen name of later hits
     */
    public synchronized void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    /**
     * Sends a hit, as made by a {@link HitBuilders} builder.
     *
     * @param hit the hit's fields
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(mParams);
        sent.putAll(hit);
        mHits.add(sent);
    }
}
