package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.model.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The schedules that friends share with the user, and whether the schedule shows only their
 * sessions. The friends' sessions come with the user data of the sync server
 * ("friends_schedule": an array of event serials).
 */
public class ShareMySchedule {

    private static final String PREF_FILTER = "ShareMySchedule_filter";

    private static ShareMySchedule sInstance;

    private final Context mContext;

    private ShareMySchedule(Context context) {
        // Keeps the application context so the instance holds no Activity. The first caller's
        // context serves every later call.
        mContext = context.getApplicationContext();
    }

    /**
     * @return the instance
     */
    public static ShareMySchedule getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareMySchedule(context);
        }
        return sInstance;
    }

    /**
     * @return true when the schedule shows only the friends' sessions
     */
    public static boolean isFilterOn(Context context) {
        // The context is not used; the filter lives in Prefs and is off by default.
        return Prefs.getInstance().get(PREF_FILTER, false);
    }

    /**
     * Turns the friends filter of the schedule on or off.
     */
    public static void setFilter(Context context, boolean on) {
        Prefs.getInstance().put(PREF_FILTER, on);
    }

    /**
     * @return the serials of the sessions in the friends' schedules
     */
    public Long[] getAllEventSerials() {
        List<Long> serials = new ArrayList<Long>();
        // Read again on each call from the current event's user data.
        JSONArray array = Sync.getUserData(mContext).optJSONArray("friends_schedule");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Entries that getLong cannot read as a number are skipped; duplicates are
                    // kept.
                    serials.add(array.getLong(i));
                } catch (JSONException e) {
                    // not a serial
                }
            }
        }
        return serials.toArray(new Long[serials.size()]);
    }
}
