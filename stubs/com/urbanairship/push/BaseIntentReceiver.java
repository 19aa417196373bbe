/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.push.BaseIntentReceiver (the SDK is not
 * served here; see com.urbanairship.UAirship). The app's subclass, registered in the manifest for
 * PushManager's ACTION_PUSH_RECEIVED, ACTION_NOTIFICATION_OPENED and ACTION_CHANNEL_UPDATED, gets
 * the stand-in's broadcasts as these calls.
 */
package com.urbanairship.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the push service's broadcasts into calls.
 */
public abstract class BaseIntentReceiver extends BroadcastReceiver {

    /**
     * Dispatches a push service broadcast to the matching call. An opened notification that
     * onNotificationOpened handles gets the result code RESULT_OK, so CoreReceiver does not start
     * the app.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushMessage message = new PushMessage(intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE));
        int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1);
        if (PushManager.ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
            if (channelId != null) {
                onChannelRegistrationSucceeded(context, channelId);
            } else {
                onChannelRegistrationFailed(context);
            }
        } else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
            if (intent.hasExtra(PushManager.EXTRA_NOTIFICATION_ID)) {
                onPushReceived(context, message, notificationId);
            } else {
                onBackgroundPushReceived(context, message);
            }
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            if (onNotificationOpened(context, message, notificationId) && isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
    }

    /** The channel was registered. */
    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    /** The channel could not be registered. */
    protected abstract void onChannelRegistrationFailed(Context context);

    /** A push arrived and was shown as notification notificationId. */
    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    /** A push arrived and was not shown. */
    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    /**
     * The user tapped a push notification.
     *
     * @return true if the app handled it; false lets CoreReceiver start the app's launcher activity
     */
    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    /**
     * The user tapped a button of a push notification. The stand-in posts notifications without
     * buttons, so it never makes this call.
     *
     * @return true if the app handled it
     */
    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
            String buttonId, boolean isForeground);
}
