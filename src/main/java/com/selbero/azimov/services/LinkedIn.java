package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.otto.LinkedInStatus;
import com.selbero.azimov.util.ViewUtil;

/**
 * LinkedIn login and import. A plain stand-in for the LinkedIn sign-in service, which this build
 * cannot reach: the user is never logged in to LinkedIn, and a login attempt says so.
 */
public class LinkedIn {

    /**
     * @return false: no LinkedIn login is ever stored
     */
    public static boolean isLoggedIn(Context context) {
        return false;
    }

    /**
     * Tells the user that LinkedIn is not available and posts the (unchanged) status.
     */
    public static void getLinkedInFriendsAndProfile(Activity activity) {
        ViewUtil.displayAlertMsgOnUI(activity, R.string.linkedin_not_available);
        // Posted after the alert on every attempt, with false as isLoggedIn() reports, so
        // LinkedInStatus subscribers always get an answer.
        BusProvider.post(new LinkedInStatus(false));
    }
}
