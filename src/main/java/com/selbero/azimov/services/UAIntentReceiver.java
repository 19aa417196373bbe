package com.selbero.azimov.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;
import com.urbanairship.richpush.RichPushManager;
import com.selbero.azimov.Loader;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PushStatusChanged;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

/**
 * Creates a custom intent receiver.
 */
public class UAIntentReceiver extends BaseIntentReceiver {
    public final static String TAG = "com.selbero.azimov.services.UAIntentReceiver";

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        Log.i(TAG, "Registration complete. APID:" + channelId);
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.w(TAG, "Registration failed");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        Log.i(TAG, "onPushReceived: " + message.getCanonicalPushId() + " - " + message.getAlert());
        // Foreground and background pushes share the same handling.
        onAnyPushReceived(context, message);
    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
        Log.i(TAG, "onBackgroundPushReceived: " + message.getCanonicalPushId() + " - " + message.getAlert());
        onAnyPushReceived(context, message);
    }

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_DEEPLINK = "deeplink";

    /**
     * Common method to analyze any received push
     * @param context           context
     * @param message           the message received
     */
    private void onAnyPushReceived(Context context, PushMessage message) {
        // If the message isnt a rich push message, then deal with it
        if (!RichPushManager.isRichPushMessage(message.getPushBundle())) {

            // Look for a link extra and its value
            String extraKey = null;
            // extraValue holds the value of the link extra, while extraKey holds its key name, "url"
            // or "deeplink".
            String extraValue = null;
            for (String key : message.getPushBundle().keySet()) {

                // If both extras are present, whichever the bundle iterates last wins.
                if (EXTRA_URL.equals(key) || EXTRA_DEEPLINK.equals(key)) {
                    extraKey = key;
                    extraValue = message.getPushBundle().getString(key);
                }
            }

            // Strip deeplink
            if (!EXTRA_DEEPLINK.equals(extraKey)) {
                // Store the received push message
                PersistentStorage persistentStorage = new PersistentStorage();
                // The store is opened and closed around a single insert.
                persistentStorage.open(context);
                persistentStorage.addPushMessage(message.getCanonicalPushId(), message.getAlert(), PersistentStorage.PushMessageState.UNREAD, extraKey, extraValue );
                persistentStorage.close();
            }

        }

        // Otto broadcast
        BusProvider.post(new PushStatusChanged());
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        Log.i(TAG, "User clicked notification. Message: " + message.toString());

        Intent launch = new Intent(context, Loader.class);
        // NEW_TASK is required to start an activity from a receiver context.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri url;
        // A deeplink extra is used as the navigation target; otherwise the rich push inbox opens.
        if ( message.getPushBundle().containsKey(EXTRA_DEEPLINK)) {
            // Build the url from the deeplink extra
            url = Uri.parse(message.getPushBundle().getString(EXTRA_DEEPLINK));

        } else {
            // Open the rich push messages
            Nav nav = new Nav("/richpush");
            url = nav.toUri();
        }
        launch.putExtra("navigation", url);
        context.startActivity(launch);

        // If you return true, then UA will not go on to the next step, which is show the app; ie we then need to go to the activity
        return true;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage pushMessage, int notificationId, String buttonId, boolean isForeground) {
        // Returning false leaves action buttons to the library's default handling.
        return false;
    }
}
