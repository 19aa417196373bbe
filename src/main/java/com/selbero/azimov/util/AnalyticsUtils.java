package com.selbero.azimov.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

/**
 * Page and event tracking of the list screens with Google Analytics. Page paths and categories
 * are sent as the callers give them (they already hold the pid).
 */
public final class AnalyticsUtils {

    private static AnalyticsUtils sInstance;

    private final Tracker mTracker;

    private AnalyticsUtils() {
        Context context = Controller.getContext();
        // Debug builds always use the code from the resources. Other builds use the configured
        // code and fall back to the resource.
        String code = Util.isDebugBuild() ? context.getString(R.string.UA_number)
                : Settings.getString("INFO_google_analytics_mobile_application_code",
                context.getString(R.string.UA_number));
        mTracker = GoogleAnalytics.getInstance(context).newTracker(code);
        // IP anonymizing is off unless the setting turns it on.
        mTracker.setAnonymizeIp(Settings.getBoolean("CONFIG_google_analytics_anonymize_ip", false));
    }

    /**
     * The tracker of the app.
     */
    public static synchronized AnalyticsUtils getInstance() {
        // The tracker is made on first use, and the settings are read only then. Later changes to
        // them do not reach it.
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    /**
     * Sends a page view of the given path.
     */
    public void trackPageView(String pageUri) {
        // The tracker keeps this screen name, so hits sent after it carry the name too.
        mTracker.setScreenName(pageUri);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends an event.
     */
    public void trackEvent(String category, String action, String label, int value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
