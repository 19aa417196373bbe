package com.selbero.azimov.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.pojo.Nav;

/**
 * An event tracking service, using Google Analytics
 */
public class Analytics {
    // The Google Analytics tracker
    private Tracker mTracker;
    /**
     * Only the track methods check this flag; the tracker is still created while it is disabled.
     */
    private boolean mIsDisabled = false;

    // Tag name
    private static final String TAG = Analytics.class.toString();

    // Categories
    public static final String CATEGORY_AD_BANNERS = "Advertising/Banners";
    public static final String CATEGORY_INTERSTITIAL = "Advertising/Interstitials";
    public static final String CATEGORY_BEACONS = "Beacons";

    // Actions
    public static final String ACTION_AD_SHOW = "Impression";
    public static final String ACTION_AD_CLICK = "Click Through";
    public static final String ACTION_SET_FAVORITE = "Set Favorite";
    public static final String ACTION_RECOMMENDATION = "Recommendation";
    public static final String ACTION_SETTINGS = "Settings";
    public static final String ACTION_EDIT_TAGS = "Edit Tags Opened";
    public static final String ACTION_TRIGGERED = "Triggered";

    // Labels
    public static final String LABEL_OPTED_IN = "Opted In";
    public static final String LABEL_OPTED_OUT = "Opted Out";

    /**
     * Private constructor
     */
    private Analytics() {
        // Get the Google Analytics instance
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(Controller.getContext());

        // Create a tracker using google services
        final Context context = Controller.getContext();

        // Debug builds always use the R.string.UA_number code; release builds prefer the settings
        // value and fall back to that resource.
        mTracker = analytics.newTracker(
                !Util.isDebugBuild() ? Settings.getString("INFO_google_analytics_mobile_application_code", context.getString(R.string.UA_number)) : context.getString(R.string.UA_number)
        );

        // See if we want to anonymize the IP
        boolean anonymizeIp = Settings.getBoolean("CONFIG_google_analytics_anonymize_ip", false);
        mTracker.setAnonymizeIp(anonymizeIp);
    }

    private static Analytics instance = null;

    /**
     * The analytics instance
     *
     * @return the instance
     */
    public static Analytics getInstance() {
        // This lazy creation has no synchronization, so two threads that call it at the same time
        // can each build an instance.
        if (Analytics.instance == null) {
            Analytics.instance = new Analytics();
        }
        return Analytics.instance;
    }

    /**
     * Disable the analytics
     */
    public void disable() {
        mIsDisabled = true;
    }

    /**
     * Enable the analytics
     */
    public void enable() {
        mIsDisabled = false;
    }

    /**
     * Track a screen
     */
    public void trackScreen(final String name) {
        // Every hit runs on its own new thread, so the order in which hits are sent is not
        // guaranteed.
        if (!isDisabled()) {
            // Create a run for the tracking of the screen
            Runnable runnable = new Runnable() {
                public void run() {
                    // Check the path
                    String screenName = name;

                    // Get the pid
                    final String pid = "/" + Model.getPid();
                    // For pid 42, "Home" becomes "/42/Home"; a name already starting with "/42" is
                    // left unchanged.
                    if (!screenName.startsWith(pid)) {
                        screenName = pid + "/" + screenName;
                    }

                    Log.dev(TAG, "Tracking Screen: " + screenName);

                    mTracker.setScreenName(screenName);
                    mTracker.send(new HitBuilders.AppViewBuilder().build());
                }
            };

            // Run the task
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    public boolean isDisabled() {
        return mIsDisabled;
    }

    /**
     * Clears the instance
     */
    public void clearInstance() {
        // Only the static reference is dropped; the next getInstance call builds a new tracker.
        Analytics.instance = null;
    }

    /**
     * Creates an event tracking hit
     */
    public void trackEvent(Nav nav, final String action, final String label) {
        trackEvent(nav.getPath(), action, label);
    }

    /**
     * Creates an event tracking hit
     */
    public void trackEvent(final String category, final String action, final String label) {
        if (!isDisabled()) {
            // Create a runnable for the tracking task
            Runnable runnable = new Runnable() {
                public void run() {
                    String eventCategory = category;

                    // Get the pid
                    final String pid = "/" + Model.getPid();
                    // For pid 42, "Beacons" becomes "/42/Beacons" and "/Beacons" becomes
                    // "/42/Beacons".
                    if (!eventCategory.startsWith(pid)) {
                        // Make sure the category starts with a slash
                        if (!eventCategory.startsWith("/")) {
                            eventCategory = "/" + eventCategory;
                        }

                        // Add the PID
                        eventCategory = pid + eventCategory;
                    }

                    Log.dev(TAG, "Tracking Event category=" + eventCategory + ", action=" + action + ", label=" + label);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(eventCategory)
                            .setAction(action)
                            .setLabel(label)
                            .build());
                }
            };

            // Run the task
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }
}
