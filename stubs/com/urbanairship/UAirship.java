/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.UAirship. The SDK is not served here and
 * is a push service that needs Google's push transport and the maker's servers, so this is a plain
 * push service that keeps its state in memory (enabled flags, channel id, tags, rich inbox) and
 * delivers the pushes it is handed (PushManager.deliverPush, GCMPushReceiver) to the app.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;

/**
 * The push service: started once with takeOff, then reached through shared().
 */
public class UAirship {

    private static UAirship sShared;

    private final PushManager mPushManager;
    private final RichPushManager mRichPushManager;
    private final UALocationManager mLocationManager;

    /**
     * Told when the service is ready.
     */
    public interface OnReadyCallback {
        /**
         * @param airship the started service
         */
        void onAirshipReady(UAirship airship);
    }

    private UAirship(Application application) {
        mRichPushManager = new RichPushManager();
        mPushManager = new PushManager(application, mRichPushManager);
        mLocationManager = new UALocationManager();
    }

    /**
     * Starts the service, registers its channel and calls the callback. A second call while the
     * service is flying is ignored.
     *
     * @param application the application
     * @param options     the app's keys and settings
     * @param callback    told when the service is ready, may be null
     */
    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        UAirship airship;
        synchronized (UAirship.class) {
            if (sShared != null) {
                return;
            }
            airship = new UAirship(application);
            sShared = airship;
        }
        airship.mPushManager.registerChannel();
        if (callback != null) {
            callback.onAirshipReady(airship);
        }
    }

    /**
     * Stops the service, so that takeOff starts it again.
     */
    public static synchronized void land() {
        sShared = null;
    }

    /** @return the started service, or null before takeOff */
    public static synchronized UAirship shared() {
        // Gives null before takeOff in this stub, unlike the SDK, whose shared() throws
        // IllegalStateException.
        return sShared;
    }

    /** @return true once takeOff has run */
    public static synchronized boolean isFlying() {
        return sShared != null;
    }

    /** @return the push manager */
    public PushManager getPushManager() {
        return mPushManager;
    }

    /** @return the rich push (inbox) manager */
    public RichPushManager getRichPushManager() {
        return mRichPushManager;
    }

    /** @return the location manager */
    public UALocationManager getLocationManager() {
        return mLocationManager;
    }
}
