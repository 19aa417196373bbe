package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbero.azimov.R;

/**
 * Network state helpers.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null. A network that is still connecting also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * True when connected; otherwise shows the "no connection" alert on the activity and gives
     * false.
     */
    public static boolean internetConnectedOrCrouton(Activity activity) {
        if (isInternetConnected(activity)) {
            return true;
        }
        // The alert is already shown when this gives false, so callers only need to stop.
        ViewUtil.displayAlertMsgOnUI(activity, R.string.internet_connection_error);
        return false;
    }
}
