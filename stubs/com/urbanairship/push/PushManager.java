/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.push.PushManager (the SDK is not served
 * here; see com.urbanairship.UAirship). It keeps the push state in memory, makes the channel id
 * itself (there is no push server), and delivers the pushes it is handed: a rich push goes into
 * the inbox, a push with an alert is shown as a notification while user notifications are on, and
 * every push is broadcast to the app's BaseIntentReceiver.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.urbanairship.CoreReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Push state and delivery.
 */
public class PushManager {

    /** Broadcast to the app for each push; the notification id extra is missing for a background push. */
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    /** Broadcast to the app when the user taps a push notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    /** Broadcast to the app when the channel is registered. */
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    /** The push's extras (a Bundle). */
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    /** The id of the notification shown for the push (an int). */
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    /** The registered channel id (a String); missing when registration failed. */
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";

    private static final String NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private final Context mContext;
    private final RichPushManager mRichPushManager;
    private boolean mPushEnabled;
    private boolean mUserNotificationsEnabled;
    private String mChannelId;
    private Set<String> mTags = new HashSet<>();
    private int mLastNotificationId;

    /**
     * @param context         the application context
     * @param richPushManager the inbox that rich pushes go into
     */
    public PushManager(Context context, RichPushManager richPushManager) {
        mContext = context;
        mRichPushManager = richPushManager;
    }

    /** @return the push manager of the started service, or null before takeOff */
    public static PushManager shared() {
        UAirship airship = UAirship.shared();
        return airship != null ? airship.getPushManager() : null;
    }

    /**
     * Makes the channel id, once, and tells the app's receiver.
     */
    public void registerChannel() {
        synchronized (this) {
            if (mChannelId != null) {
                return;
            }
            mChannelId = UUID.randomUUID().toString();
        }
        mContext.sendBroadcast(new Intent(ACTION_CHANNEL_UPDATED).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, mChannelId));
    }

    /** @return the channel id, or null before registration */
    public synchronized String getChannelId() {
        return mChannelId;
    }

    /** @param enabled whether pushes are delivered at all */
    public synchronized void setPushEnabled(boolean enabled) {
        mPushEnabled = enabled;
    }

    /** @param enabled whether pushes are shown as notifications */
    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    /** @return whether pushes are shown as notifications */
    public synchronized boolean getUserNotificationsEnabled() {
        return mUserNotificationsEnabled;
    }

    /** @return a copy of the channel's tags */
    public synchronized Set<String> getTags() {
        return new HashSet<>(mTags);
    }

    /** @param tags the channel's new tags, replacing the old ones */
    public synchronized void setTags(Set<String> tags) {
        mTags = new HashSet<>(tags);
    }

    /**
     * Delivers a push that arrived from the push transport. Nothing happens while push is
     * disabled. A rich push (see RichPushManager.isRichPushMessage) is added to the inbox; a push
     * with an alert is shown as a notification while user notifications are enabled; then the push
     * is broadcast to the app's BaseIntentReceiver.
     *
     * @param message the push
     */
    public void deliverPush(PushMessage message) {
        boolean show;
        synchronized (this) {
            if (!mPushEnabled) {
                return;
            }
            show = mUserNotificationsEnabled && !TextUtils.isEmpty(message.getAlert());
        }
        if (RichPushManager.isRichPushMessage(message.getPushBundle())) {
            mRichPushManager.getRichPushInbox().addMessage(
                    message.getPushBundle().getString(RichPushManager.EXTRA_RICH_PUSH_ID), message.getAlert());
        }
        Intent received = new Intent(ACTION_PUSH_RECEIVED).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
        if (show) {
            received.putExtra(EXTRA_NOTIFICATION_ID, showNotification(message));
        }
        mContext.sendBroadcast(received);
    }

    /** Posts the push's notification, which opens through CoreReceiver; returns its id. */
    private int showNotification(PushMessage message) {
        int id;
        synchronized (this) {
            id = ++mLastNotificationId;
        }
        Intent open = new Intent(CoreReceiver.ACTION_NOTIFICATION_OPENED_PROXY).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle())
                .putExtra(EXTRA_NOTIFICATION_ID, id);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(mContext);
        }
        int icon = mContext.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message.getAlert())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
        return id;
    }
}
