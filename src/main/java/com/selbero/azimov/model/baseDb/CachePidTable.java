package com.selbero.azimov.model.baseDb;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;

/**
 * The pids of the events known to the app and their codes in the organiser's system; the current
 * one is kept in the global preferences by Model.
 */
public final class CachePidTable {

    private static CachePidTable sInstance;

    private CachePidTable() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context is neither
     * used nor kept.
     */
    public static synchronized CachePidTable getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CachePidTable();
        }
        return sInstance;
    }

    /**
     * @return the organiser's code of the current event, the pid itself when none was stored
     */
    public String getOriginalCodeFromPidFromPrefs(Context context) {
        String code = Model.getPidOriginalId();
        // A null or empty stored code falls back to the current pid, so a missing code gives the
        // pid itself.
        return TextUtils.isEmpty(code) ? Model.getPid() : code;
    }
}
