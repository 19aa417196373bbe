package com.selbero.azimov.controllers;

import android.view.View;

import com.selbero.azimov.services.AttendeeApi;

/**
 * Starts badge activation; the result arrives in MatchesControllerImpl$3$1.
 */
class MatchesControllerImpl$3 implements View.OnClickListener {
    final MatchesControllerImpl controller;

    MatchesControllerImpl$3(MatchesControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        AttendeeApi.getInstance().activateBadge(MatchesControllerImpl.access$200(controller), new MatchesControllerImpl$3$1(this));
    }
}
