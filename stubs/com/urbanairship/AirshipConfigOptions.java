/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.AirshipConfigOptions (the SDK is not served
 * here; see UAirship): the app's keys and settings for takeOff.
 */
package com.urbanairship;

import android.content.Context;

/**
 * The settings takeOff is given.
 */
public class AirshipConfigOptions {

    /** The app key. */
    public String productionAppKey;
    /** The app secret. */
    public String productionAppSecret;
    /** The push transports the app accepts, e.g. "gcm". */
    public String[] allowedTransports = new String[]{"gcm"};
    /** The GCM sender id. */
    public String gcmSender;
    /** Whether the production keys are used. */
    public boolean inProduction;
    /** Whether analytics events are sent. */
    public boolean analyticsEnabled = true;

    /**
     * @param context the context
     * @return options with the default values, for the app to fill in
     */
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        // Unlike the SDK, reads no airshipconfig.properties from assets.
        return new AirshipConfigOptions();
    }
}
