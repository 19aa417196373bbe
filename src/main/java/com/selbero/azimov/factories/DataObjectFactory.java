/*
 * Turns a Nav into a model object. The Nav's type string picks Event, Index, Venue or Attendee,
 * and its serial string, parsed as a long, becomes the constructor argument.
 */
package com.selbero.azimov.factories;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;

public class DataObjectFactory {

    private enum Type {
        event, index, venue, attendee, undef
    }

    public static DataObject getObjectFromNav(Nav nav) {

        DataObject dataObject = null;

        Type type = getType(nav);
        long serial = getSerial(nav);

        // The undef case has no branch, so unknown types return null.
        switch (type) {
            case event:
                dataObject = new Event(serial);
                break;
            case index:
                dataObject = new Index(serial);
                break;
            case attendee:
                dataObject = new Attendee(serial);
                break;
            case venue:
                dataObject = new Venue(serial);
                break;


        }


        return dataObject;

    }

     /**
      * Throws NumberFormatException when the serial is not a decimal long, e.g. "12a"; the boxed
      * result is unboxed at the call site.
      */
     public static Long getSerial(Nav nav) {
        return Long.parseLong(nav.getSerial());
    }

     private static Type getType(Nav nav) {
        Type type = Type.undef;

        String stringType = nav.objType();

        if (stringType.equalsIgnoreCase("event")) {
            type = Type.event;
        } else if (stringType.equalsIgnoreCase("event_type")) {
            type = Type.index;
        } else if (stringType.equalsIgnoreCase("venue")) {
            type = Type.venue;
        } else if (stringType.equalsIgnoreCase("attendee")) {
            type = Type.attendee;
        }


        return type;
    }
}
