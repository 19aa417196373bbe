/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.CoreReceiver (the SDK is not served here;
 * see UAirship). The notifications the stand-in posts open through this receiver, which passes the
 * tap on to the app's BaseIntentReceiver as an ordered PushManager.ACTION_NOTIFICATION_OPENED
 * broadcast; registered last for that action too, it starts the app when no receiver handled the tap.
 */
package com.urbanairship;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

/**
 * Receives the taps on push notifications.
 */
public class CoreReceiver extends BroadcastReceiver {

    /** The action of a tapped push notification's intent. */
    public static final String ACTION_NOTIFICATION_OPENED_PROXY = "com.urbanairship.ACTION_NOTIFICATION_OPENED_PROXY";

    /**
     * Passes a tapped notification on to the app's push receiver; once it has been passed on and
     * was not handled there (result code not RESULT_OK), starts the app's launcher activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_OPENED_PROXY.equals(intent.getAction())) {
            Intent opened = new Intent(PushManager.ACTION_NOTIFICATION_OPENED)
                    .setPackage(context.getPackageName());
            if (intent.getExtras() != null) {
                opened.putExtras(intent.getExtras());
            }
            context.sendOrderedBroadcast(opened, null, null, null, Activity.RESULT_CANCELED, null, null);
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())
                && getResultCode() != Activity.RESULT_OK) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
