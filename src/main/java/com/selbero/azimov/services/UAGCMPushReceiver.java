/*
 * Hands GCM push broadcasts to the Urban Airship receiver only while
 * UrbanAirship.isAirMailEnabled() is true, and drops them otherwise.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.GCMPushReceiver;
import com.selbero.azimov.util.Log;

public class UAGCMPushReceiver extends GCMPushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ( UrbanAirship.isAirMailEnabled() ) {
            try {
                // An ExceptionInInitializerError raised inside the library is logged and not
                // rethrown, so onReceive still returns normally.
                super.onReceive(context, intent);
            } catch (ExceptionInInitializerError e) {
                Log.e(this, "onReceive", e);
            }
        }
    }
}
