package com.selbero.azimov.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.services.AttendeeApi;

/**
 * Starts login; the flag passed through access$100 is set to true before the login call.
 */
class MatchesControllerImpl$2 implements View.OnClickListener {
    final MatchesControllerImpl controller;

    MatchesControllerImpl$2(MatchesControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        MatchesControllerImpl.access$100(controller, true);
        // login needs a FragmentActivity, so the value from access$200 must be one or this cast
        // throws.
        AttendeeApi.getInstance().login((FragmentActivity)MatchesControllerImpl.access$200(controller), new MatchesControllerImpl$2$1(this));
    }
}
