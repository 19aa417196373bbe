package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

/**
 * Access rules of the content (navigation items, detail sections, intros, events): an
 * access_restriction is a comma list of permissions, all of which the user must hold.
 * "logged_in" is held by a logged-in attendee; any other permission p when the attendee's
 * profile (Sync user data) has "p_permission": true.
 */
public final class Restrictions {

    /**
     * Permissions the code asks for by name.
     */
    public enum Permission {
        logged_in,
        attendee_list,
        action_connections
    }

    private static Restrictions sInstance;

    private Restrictions() {
    }

    public static synchronized Restrictions getInstance() {
        if (sInstance == null) {
            sInstance = new Restrictions();
        }
        return sInstance;
    }

    /**
     * @return true when the user holds the permission
     */
    public boolean isAllowed(Context context, Permission permission) {
        return holds(context, permission.name());
    }

    /**
     * @param accessRestriction a comma list of permissions; null or empty is always allowed
     * @return true when the user holds every permission of the list
     */
    public boolean isAllowed(Context context, String accessRestriction) {
        if (TextUtils.isEmpty(accessRestriction)) {
            return true;
        }
        // Every listed permission must be held; blank parts are skipped. For example, "logged_in,
        // attendee_list" needs both, while ",," is allowed.
        for (String permission : accessRestriction.split(",")) {
            if (!TextUtils.isEmpty(permission.trim()) && !holds(context, permission.trim())) {
                return false;
            }
        }
        return true;
    }

    private boolean holds(Context context, String permission) {
        // Nothing is held while logged out, not even a permission the stored user data grants.
        if (!AttendeeApi.getInstance().isLoggedIn(context)) {
            return false;
        }
        return Permission.logged_in.name().equals(permission)
                || Sync.getUserData(context).optBoolean(permission + "_permission", false);
    }
}
