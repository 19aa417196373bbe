package com.selbero.azimov.model;

import android.content.Context;

/**
 * The hours of the day the schedule shows, 0 to 23; the end hour is inclusive. Kept in Prefs.
 */
public final class TimeFilter {

    private static final String PREF_START = "com.selbero.azimov.model.TimeFilter.PREF_START";
    private static final String PREF_END = "com.selbero.azimov.model.TimeFilter.PREF_END";

    private TimeFilter() {
    }

    /**
     * @return the first hour shown: the whole day by default
     */
    public static int getDefaultStartTime(Context context) {
        // 0 and 23 with an inclusive end cover all 24 hours.
        return 0;
    }

    /**
     * @return the last hour shown: the whole day by default
     */
    public static int getDefaultEndTime(Context context) {
        return 23;
    }

    public static int getStartTime(Context context) {
        // The stored hour is returned unchecked; nothing keeps it within 0 to 23 or start at or
        // below end.
        return Prefs.getInstance().get(PREF_START, getDefaultStartTime(context));
    }

    public static int getEndTime(Context context) {
        return Prefs.getInstance().get(PREF_END, getDefaultEndTime(context));
    }

    public static void setStartTime(Context context, int hour) {
        // Stored as given, without a range check.
        Prefs.getInstance().put(PREF_START, hour);
    }

    public static void setEndTime(Context context, int hour) {
        Prefs.getInstance().put(PREF_END, hour);
    }
}
