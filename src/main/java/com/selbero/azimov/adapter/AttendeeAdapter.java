package com.selbero.azimov.adapter;

import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.model.Attendee;

/**
 * Attendee rows over a cursor of the columns _id, name, subtitle, picture_url: picture, name and
 * subtitle; a tap opens the attendee.
 */
public class AttendeeAdapter extends ObjectAdapter {

    public AttendeeAdapter(FragmentActivity activity) {
        // The table name picks the placeholder image and the object that a tap opens. Rows arrive
        // later, because the cursor starts out null.
        super(activity, Attendee.TABLE_NAME);
    }
}
