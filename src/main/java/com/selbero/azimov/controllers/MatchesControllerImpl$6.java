package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes matches and records them as deleted in preferences.
 */
class MatchesControllerImpl$6 implements Runnable {
    final MatchesControllerImpl controller;

    MatchesControllerImpl$6(MatchesControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Copies the stored set so the one read from preferences is not modified in place.
        Set<String> deleted = new HashSet<>(MatchesControllerImpl.access$500(controller));
        for (Match match : MatchesControllerImpl.access$600(controller)) {
            MatchesControllerImpl.access$700(controller).remove(match);
            // Stores each match's attendee serial in the deleted set.
            deleted.add(match.getAttendeeSerial());
        }
        // Same key as PREF_DELETED_MATCHES; commit writes before the UI refresh is posted.
        Prefs.getInstance().getSharedPrefs().edit().putStringSet("deleted_matches", deleted).commit();
        Util.runOnUiThread(new MatchesControllerImpl$6$1(this));
    }
}
