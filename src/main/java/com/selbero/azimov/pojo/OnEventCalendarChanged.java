package com.selbero.azimov.pojo;

/**
 * Bus event: an event was added to or removed from the device calendar.
 */
public class OnEventCalendarChanged {

    /**
     * Serial of the event whose calendar entry changed.
     */
    public final long mEventSerial;

    public OnEventCalendarChanged(long eventSerial) {
        mEventSerial = eventSerial;
    }
}
