package com.selbero.azimov.controllers;

import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Opens tag selection for the current attendee and logs the event.
 */
class MatchesControllerImpl$1 implements View.OnClickListener {
    final MatchesControllerImpl controller;

    MatchesControllerImpl$1(MatchesControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        //open tag selection page
        Analytics.getInstance().trackEvent(MatchesControllerImpl.access$000(controller), "Edit Tags Opened", null);
        Nav nav = new Nav("/tags_selection");
        // The id goes through string concatenation because Nav takes a serial as a string.
        nav.setSerial("" + AttendeeApi.getInstance().getCurrentAttendeeId(Controller.getContext()));
        ReplaceInfoUtil.post(nav);
    }
}
