package com.selbero.azimov.debug;

import com.selbero.azimov.model.PrefsGlobal;

/**
 * The developer options of the debug screen, kept in the app's preferences.
 */
public final class DebugManager {

    private static final String PREF_SSL_PINNING_ENABLED = "com.selbero.azimov.debug.DebugManager.PREF_SSL_PINNING_ENABLED";

    /**
     * Created on first use; the synchronized getInstance keeps it to one instance across threads.
     */
    private static DebugManager sInstance;

    private DebugManager() {
    }

    /**
     * The options.
     */
    public static synchronized DebugManager getInstance() {
        if (sInstance == null) {
            sInstance = new DebugManager();
        }
        return sInstance;
    }

    /**
     * Whether server certificates are checked against the pinned keys (on unless turned off).
     */
    public boolean isSslPinningEnabled() {
        // Defaults to on when the option was never set. The key carries the full class name, so it
        // stays apart from other preferences.
        return PrefsGlobal.getInstance().get(PREF_SSL_PINNING_ENABLED, true);
    }

    /**
     * Turns the certificate pinning on or off.
     */
    public void setSslPinningEnabled(boolean enabled) {
        PrefsGlobal.getInstance().put(PREF_SSL_PINNING_ENABLED, enabled);
    }
}
