package com.selbero.azimov.otto;

import org.json.JSONArray;

/**
 * Bus event: a download of the matches ended; json holds them on success.
 */
public class MatchesDownloaded {

    public final boolean success;
    public final JSONArray json;

    public MatchesDownloaded(boolean success, JSONArray json) {
        // Check success before reading json.
        this.success = success;
        this.json = json;
    }
}
