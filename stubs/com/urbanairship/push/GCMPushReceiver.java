/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.push.GCMPushReceiver (the SDK is not
 * served here; see com.urbanairship.UAirship). Registered in the manifest for GCM's receive
 * action, it hands each push's extras to PushManager.deliverPush.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives pushes from the GCM transport.
 */
public class GCMPushReceiver extends BroadcastReceiver {

    /** GCM's action for a received push. */
    public static final String ACTION_GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Delivers a received push, once the service is flying.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager pushManager = PushManager.shared();
        if (pushManager != null && ACTION_GCM_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
            pushManager.deliverPush(new PushMessage(intent.getExtras()));
        }
    }
}
