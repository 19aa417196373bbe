package com.selbero.azimov.model;

import android.content.Context;

/**
 * The price filter of the schedule: the event.price level to show, -1 for any. Kept in Prefs.
 */
public final class Price {

    private static final String PREF_NAME = "com.selbero.azimov.model.Price.PREF_NAME";

    private Price() {
    }

    /**
     * @return the selected price level, -1 when unset
     */
    public static int getSelected(Context context) {
        // Kept in the per-event Prefs file, so each event has its own level. -1 means both never
        // set and cleared.
        return Prefs.getInstance().get(PREF_NAME, -1);
    }

    /**
     * Stores the selected price level, -1 to clear.
     */
    public static void select(Context context, int price) {
        Prefs.getInstance().put(PREF_NAME, price);
    }
}
