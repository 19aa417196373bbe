package com.selbero.azimov.controllers;

import android.database.Cursor;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userData.UserData;

/**
 * The attendees of a meeting, from the user database's meeting_attendee_links.
 */
public class MeetingAttendeeController {

    private final String mMeetingSerial;

    /**
     * @param meetingSerial the serial of the meeting
     */
    public MeetingAttendeeController(String meetingSerial) {
        mMeetingSerial = meetingSerial;
    }

    /**
     * @return the names of the meeting's attendees, one a line
     */
    public String displayAttendees() {
        StringBuilder names = new StringBuilder();
        // Each link row gives one attendee serial, and the names follow in row order. A meeting
        // without attendees gives an empty string.
        Cursor cursor = UserData.getInstance().getdb().query("meeting_attendee_links",
                new String[]{"attendee_serial"}, "meeting_serial = ?", new String[]{mMeetingSerial},
                null, null, null);
        while (cursor.moveToNext()) {
            if (names.length() > 0) {
                // The separator goes only between names; e.g. two attendees give "A\nB" with no
                // trailing newline.
                names.append('\n');
            }
            names.append(new Attendee(cursor.getLong(0)).name());
        }
        cursor.close();
        return names.toString();
    }
}
