package com.selbero.azimov.controllers;

import com.selbero.azimov.otto.MatchesDownloaded;

/**
 * Applies downloaded match JSON, then refreshes the view.
 */
class MatchesControllerImpl$4 implements Runnable {
    final MatchesControllerImpl controller;
    final MatchesDownloaded download;

    MatchesControllerImpl$4(MatchesControllerImpl controller, MatchesDownloaded downloaded) {
        this.controller = controller;
        download = downloaded;
    }

    @Override
    public void run() {
        MatchesControllerImpl.access$400(controller, download.json);
        // Must run after the data update above so the view shows the new matches.
        MatchesControllerImpl.access$300(controller).notifyDataSetChanged();
    }
}
