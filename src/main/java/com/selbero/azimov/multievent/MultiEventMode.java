package com.selbero.azimov.multievent;

import android.content.Context;

import com.selbero.azimov.R;

/**
 * Multi-event mode: a build of the app that hosts several events (a picker of events comes
 * first), as opposed to a build for one event. It is set at build time (R.bool.multievent_mode);
 * in it, event-specific theming and memory caching are off.
 */
public final class MultiEventMode {

    private MultiEventMode() {
    }

    /**
     * True in a multi-event build.
     */
    public static boolean isMultieventMode(Context context) {
        // Read from resources on each call, so any context of the app gives the same answer.
        return context.getResources().getBoolean(R.bool.multievent_mode);
    }
}
