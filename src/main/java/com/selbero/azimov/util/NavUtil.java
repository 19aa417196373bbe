package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.pojo.Nav;

/**
 * Puts a navigation into a bundle and reads it back.
 */
public class NavUtil {

    private static final String KEY_NAVIGATION = "navigation";

    /**
     * Stores the navigation as a Uri under "navigation".
     */
    public static void insertNavToBundle(Nav nav, Bundle bundle) {
        // The Nav travels as its Uri, a Parcelable, and is rebuilt from it on read. A null nav
        // throws.
        bundle.putParcelable(KEY_NAVIGATION, nav.toUri());
    }

    /**
     * @return the navigation stored under "navigation", or null when there is none
     */
    public static Nav getNavFromArgs(Bundle bundle) {
        // A null bundle also counts as no navigation.
        Uri uri = bundle == null ? null : (Uri) bundle.getParcelable(KEY_NAVIGATION);
        return uri == null ? null : new Nav(uri);
    }
}
