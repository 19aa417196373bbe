/*
 * Sorts a DataObject by its concrete model type with plain instanceof checks, so null input gives
 * false everywhere, and derives a Venue from it. A Venue is returned as is, an Event gets a new
 * Venue from its venue serial, an Index gets one only for a positive venue reference, and any
 * other type gives null.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.userData.Lead;

public class DataObjectUtil {

    public static boolean isEvent(DataObject dataObject) {
        return dataObject instanceof Event;
    }

    public static boolean isIndex(DataObject dataObject) {
        return dataObject instanceof Index;
    }

    public static boolean isVenue(DataObject dataObject) {
        return dataObject instanceof Venue;
    }

    public static boolean isAttendee(DataObject dataObject) {
        return dataObject instanceof Attendee;
    }

    public static Venue getVenueFromObject(DataObject dataObject) {
        Venue venue = null;

        if (isVenue(dataObject)) {
            venue = (Venue) dataObject;

        } else if (isEvent(dataObject)) {
            // The Event's venue serial is passed on unchecked, unlike the Index reference below.
            venue = new Venue(((Event) dataObject).venueSerial());

        } else if (isIndex(dataObject)) {
            final long refSerial = ((Index) dataObject).venueRef();

            // A reference of zero or less gives null; for example, 0 gives null while 12 gives new
            // Venue(12).
            if (refSerial > 0) {
                venue = new Venue(refSerial);
            }
        }

        return venue;
    }

    public static boolean isLead(DataObject dataObject) {
        return dataObject instanceof Lead;
    }

    public static boolean isMeeting(DataObject dataObject) {
        return dataObject instanceof Meeting;
    }
}
