/*
 * Plugs the meeting adapter into the app controller, so meeting requests and parsing go through
 * the schedule service.
 */
package com.pelvaro;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.MeetingAdapter;

public class CitrixController extends Controller {

    @Override
    public MeetingAdapter getMeetingsAdapter() {
        return new CitrixMeetingAdapter();
    }
}
