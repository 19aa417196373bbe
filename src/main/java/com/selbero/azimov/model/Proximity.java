package com.selbero.azimov.model;

import android.content.Context;

/**
 * The distance filter of the schedule, in kilometres from the user, -1 for none. Kept in Prefs.
 */
public final class Proximity {

    private static final String PREF_NAME = "com.selbero.azimov.model.Proximity.PREF_NAME";

    private Proximity() {
    }

    /**
     * @return the selected radius in km, -1 when unset
     */
    public static int getSelected(Context context) {
        // Kept per event in Prefs. -1 means both never set and cleared.
        return Prefs.getInstance().get(PREF_NAME, -1);
    }

    /**
     * Stores the selected radius in km, -1 to clear.
     */
    public static void select(Context context, int km) {
        Prefs.getInstance().put(PREF_NAME, km);
    }
}
