package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;

/**
 * Audience tagging: the interests the user shows (e.g. beacons met) are recorded as tags of the
 * current event. The audience platform's SDK is not part of this build, so the tags are logged.
 */
public final class Umbel {

    private static final String TAG = "Umbel";
    private static Umbel sInstance;

    private Umbel() {
    }

    /**
     * The tagger of the app.
     */
    public static synchronized Umbel getInstance(Context context) {
        // The tagger is created once, lazily; the method is synchronized so two threads cannot
        // make two.
        if (sInstance == null) {
            sInstance = new Umbel();
        }
        return sInstance;
    }

    /**
     * Records one tag made of the given parts (e.g. {"iBeacon", "12,3"}).
     */
    public void tag(String[] parts) {
        // For example, {"iBeacon", "12,3"} logs "tag " plus the event id and "/iBeacon/12,3".
        Log.i(TAG, "tag " + Model.getPid() + "/" + TextUtils.join("/", parts));
    }
}
