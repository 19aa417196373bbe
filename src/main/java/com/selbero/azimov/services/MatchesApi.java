/*
 * Fetches the attendee's matches with an EbApiRequest GET and reports the outcome on the bus. The
 * login check comes first. The JSON array listener either caches the array's text in the prefs and
 * posts a success event carrying the array, or posts a failure with no data. Only a successful,
 * non-null answer overwrites the cached copy, so a failed download keeps the previous matches.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.Controller;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.MatchesDownloaded;

import org.json.JSONArray;

/**
 * Downloads the logged-in attendee's matches, keeps them in the prefs ("saved_matches") and tells
 * the bus (MatchesDownloaded).
 */
public class MatchesApi {

    private static final String PREF_SAVED_MATCHES = "saved_matches";

    /**
     * Starts the download; with no one logged in, tells a failure at once.
     */
    public void getMatches() {
        Context context = Controller.getContext();
        // No request is sent without a login, but subscribers still receive a failure event.
        if (!AttendeeApi.getInstance().isLoggedIn(context)) {
            BusProvider.post(new MatchesDownloaded(false, null));
            return;
        }
        EbApiRequest.with(context, EbApiEndpoint.attendee_matches)
                .asGet()
                .withJsonArrayListener(new ApiRequest.OnJsonArrayListener() {
                    @Override
                    public void onJsonArrayReady(boolean success, JSONArray jsonArray) {
                        if (success && jsonArray != null) {
                            Prefs.getInstance().put(PREF_SAVED_MATCHES, jsonArray.toString());
                            BusProvider.post(new MatchesDownloaded(true, jsonArray));
                        } else {
                            BusProvider.post(new MatchesDownloaded(false, null));
                        }
                    }
                }).startRequest();
    }
}
