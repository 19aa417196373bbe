package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.location.LocationRequestOptions;
import com.urbanairship.push.PushManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The UrbanAirship service
 */
public class UrbanAirship {
    public static final String TAG = "UrbanAirship";
    // the user's choice of notifications, kept for the next takeoff
    private static final String PREF_USER_NOTIFICATIONS = "UrbanAirship_user_notifications";

    /**
     * @return <code>true</code> if airmail is enabled
     */
    public static boolean isAirMailEnabled() {
        // Both an app key in settings and the airmail_enabled resource flag are required; an empty
        // or null key disables the service regardless of the flag.
        return !TextUtils.isEmpty(getSettingsAppKey()) &&
                Controller.getContext().getResources().getBoolean(R.bool.airmail_enabled);
    }

    /**
     * @return True if user notifications are currently enabled.
     */
    public static boolean isPushNotificationsOptIn() {
        return isStarted() && UAirship.shared().getPushManager().getUserNotificationsEnabled();
    }

    public static boolean isStarted() {
        // Every other method in this class gates on this, so calls made before takeOff completes,
        // or with airmail disabled, do nothing and return null or false.
        return isAirMailEnabled() && UAirship.isFlying();
    }

    /**
     * Toggle to opt in or out.
     */
    public static void optInPushNotifications(boolean optIn) {
        if (isStarted()) {
            UAirship.shared().getPushManager().setUserNotificationsEnabled(optIn);
            PrefsGlobal.getInstance().put(PREF_USER_NOTIFICATIONS, optIn);
        }
    }

    /**
     * Initialize the Urban Airship Push Notification service
     */
    public static void initAirMail(Context context) {
        // Get the urban airship app key
        final String appKey = getSettingsAppKey();

        // The isStarted check keeps takeOff from running a second time once the airship is flying.
        if (context != null && isAirMailEnabled() && !isStarted()
                && !TextUtils.isEmpty(appKey)) {
            // The application context is captured so the ready callback does not hold on to the
            // caller's context.
            final Context applicationContext = context.getApplicationContext();

            // Create the airship config options
            AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(applicationContext);
            options.productionAppKey = appKey;
            options.productionAppSecret = getSettingsAppSecret();
            // Only the gcm transport is allowed, so the gcmSender set next is the one that
            // matters; when no sender is configured it falls back to the placeholder default.
            options.allowedTransports = new String[]{ "gcm" };
            options.gcmSender = getSettingsGcmSender();
            options.inProduction = true;
            options.analyticsEnabled = false;

            // Take off!
            UAirship.takeOff(Controller.getInstance(), options, new UAirship.OnReadyCallback() {
                @Override
                public void onAirshipReady(UAirship airship) {
                    // Set all our initial tags
                    setInitialTags(applicationContext);

                    // Enable push notifications
                    PushManager pushManager = airship.getPushManager();
                    // Push is switched on at every takeoff; user notifications are on unless the
                    // user has turned them off.
                    pushManager.setPushEnabled(true);
                    pushManager.setUserNotificationsEnabled(PrefsGlobal.getInstance().get(PREF_USER_NOTIFICATIONS, true));

                    Log.i(TAG, applicationContext.getString(R.string.app_name) +
                            " Controller onCreate - App APID: " + UAirship.shared().getPushManager().getChannelId());

                    // Location updates start only when geo push is enabled in settings; the
                    // defaults are a 150 distance and 180 seconds between updates.
                    if (Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)) {
                        LocationRequestOptions requestOptions = new LocationRequestOptions.Builder()
                                .setPriority(2)
                                .setMinDistance(Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150))
                                .setMinTime(Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180), TimeUnit.SECONDS)
                                .create();

                        // Enable location updates
                        UAirship.shared().getLocationManager().setLocationRequestOptions(requestOptions);
                        airship.getLocationManager().setLocationUpdatesEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Gets the urban airship app secret from the settings.
     *
     * @return the urban airship app secret.
     */
    private static String getSettingsAppSecret() {
        return Settings.getString("AUTH_push_notification_app_secret");
    }

    /**
     * Gets the urban airship app key from the settings.
     *
     * @return the push app key.
     */
    private static String getSettingsAppKey() {
        return Settings.getString("AUTH_push_notification_app_key");
    }

    /**
     * Gets the urban push app gcm_sender from the settings.
     *
     * @return the gcm_sender.
     */
    private static String getSettingsGcmSender() {
        // The second argument is the default returned when the setting is absent.
        return Settings.getString("AUTH_push_notification_gcm_sender", "YOUR_GCM_SENDER_ID");
    }

    /**
     * Sets all the initial tags as strings.
     * They are locale, timezone, pid and device info
     *
     * @param context the context
     */
    private static void setInitialTags(Context context) {
        // Create a tag set
        HashSet<String> initTags = new HashSet<>();

        // Add all the initial tags
        initTags.add("timezone/" + TimeZone.getDefault().getID());
        // With an English US default locale this produces "locale/en_US"; with no country it
        // produces "locale/en_" with a trailing underscore.
        initTags.add("locale/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        // updatePid relies on this "xomo_pid/" prefix to find and replace the tag later.
        initTags.add("xomo_pid/" + Model.getPid());
        initTags.add("device/android");

        // Set the tags
        PushManager.shared().setTags(initTags);
    }

    /**
     * Gets all the user tags
     *
     * @return a set of the tags
     */
    @SuppressWarnings("unchecked")
    public static Set<String> getTags() {
        // Returns null when not started, so callers that use the result directly must check for
        // null or catch the exception.
        Set<String> tags = null;

        if (isStarted()) {
            tags = PushManager.shared().getTags();
        }

        return tags;
    }

    /**
     * Sends a tag set to urban airship
     *
     * @param tags the tag set
     */
    public static void sendTags(HashSet<String> tags) {
        // Any failure from the push manager is logged and swallowed.
        if (isStarted() && tags != null) {
            try {
                PushManager.shared().setTags(tags);

            } catch (Throwable e) {
                android.util.Log.w(TAG, e);
            }
        }
    }

    /**
     * Adds a tag to the list of tags
     */
    public static void addTag(String tag) {
        // Collections.singleton is immutable, but only the set returned by getTags is modified,
        // not this one.
        addTags(Collections.singleton(tag));
    }

    /**
     * Adds a tag set
     *
     * @param tags the tag set to add
     */
    @SuppressWarnings("unchecked")
    public static void addTags(Set<String> tags) {
        try {
            // Get the tags and add the new ones
            Set<String> allTags = getTags();
            // When not started getTags returns null and this throws; the catch logs it, so the
            // call does nothing.
            allTags.addAll(tags);

            // Send it
            PushManager.shared().setTags(allTags);

        } catch (Throwable e) {
            android.util.Log.w(TAG, e);
        }
    }

    /**
     * Checks for updates to the PID related tags
     *
     * @param context the context
     */
    @SuppressWarnings("unchecked")
    public static void updatePid(Context context) {
        if (isStarted()) {
            try {
                // Get the current tags
                Set<String> tags = getTags();

                // The set is changed only inside the matching branch and the loop then breaks, so
                // the iterator is never advanced after the change.
                for (Iterator<String> iterator = tags.iterator(); iterator.hasNext(); ) {
                    String tag = iterator.next();

                    // Find the PID tag
                    if (tag.startsWith("xomo_pid/")) {
                        // Check if it's changed - if so update
                        final String newPidTag = "xomo_pid/" + Model.getPid();

                        // Tags are sent only when the pid has changed; if no "xomo_pid/" tag
                        // exists, nothing is added.
                        if (!tag.equals(newPidTag)) {
                            // Remove the tag
                            tags.remove(tag);

                            // Add the new pid
                            tags.add(newPidTag);

                            // Send it
                            PushManager.shared().setTags(tags);
                        }

                        // Break the loop
                        break;
                    }
                }
            } catch (Throwable e) {
                android.util.Log.w(TAG, e);
            }
        }
    }

    /**
     * Attach a tag for the given event
     *
     * @param event the event
     */
    public static void addEventTag(com.selbero.azimov.model.Event event) {
        if (isStarted()) {
            // Serial and name both use the "events/" prefix, so an event leaves two tags under
            // that prefix.
            HashSet<String> tags = new HashSet<>(4);

            tags.add("events/" + event.serial());
            tags.add("events/" + event.name());
            tags.add("event_cat/" + com.selbero.azimov.model.EventCategory.getName(event.categorySerial()));
            tags.add("top_category/" + com.selbero.azimov.model.TopFilter.getTopFilterNameBySerial(event.top_filter_ref()));

            addTags(tags);
        }
    }

    /**
     * Attach a tag for the given venue
     *
     * @param venue the venue
     */
    public static void addVenueTag(com.selbero.azimov.model.Venue venue) {
        if (isStarted()) {
            HashSet<String> tags = new HashSet<>(2);
            tags.add("venues/" + venue.serial());
            tags.add("venues/" + venue.name());
            addTags(tags);
        }
    }

    /**
     * Attach a tag for the given index
     *
     * @param index the index
     */
    public static void addIndexTag(com.selbero.azimov.model.Index index) {
        if (isStarted()) {
            HashSet<String> tags = new HashSet<>(4);
            tags.add("indexes/" + index.serial());
            tags.add("indexes/" + index.name());
            tags.add("index_cat/" + com.selbero.azimov.model.EventCategory.getName(index.event_type_category_ref()));
            tags.add("top_category/" + com.selbero.azimov.model.TopFilter.getTopFilterNameBySerial(index.top_filter_ref()));

            addTags(tags);
        }
    }

    public static void addSyncTag(Context context, String accountName) {
        if (isStarted()) {
            addTag("favorites/" + accountName);
        }
    }

    public static void addRoleTag(Context context, String role) {
        if (isStarted()) {
            addTag("role/" + role);
        }
    }

    /**
     * Removes every tag starting with "role/" and sends what is left in one call.
     */
    public static void clearRolesTags(Context context) {
        if (isStarted()) {
            try {
                // Get the current tags
                Set<String> tags = getTags();

                // Copy the tags so the original set can be iterated
                Set<String> allTags = new HashSet<>(tags);

                // Removals go to the copy, so iterating the original set never sees a change under
                // it.
                for (Iterator<String> iterator = tags.iterator(); iterator.hasNext(); ) {
                    String tag = iterator.next();

                    // Find tags to remove
                    if (tag.startsWith("role/")) {
                        // Remove tag!
                        allTags.remove(tag);
                    }
                }

                // Remove
                PushManager.shared().setTags(allTags);
            } catch (Throwable e) {
                android.util.Log.w(TAG, e);
            }
        }
    }

    /**
     * Gets the urban airship APID
     *
     * @return the urban airship APID
     */
    public static String getApid(Context context) {
        // The null checks on shared() and its push manager come after isStarted, so they guard the
        // call to getChannelId.
        return (!isStarted() || UAirship.shared() == null || UAirship.shared().getPushManager() == null
                ? null : UAirship.shared().getPushManager().getChannelId());
    }



}
