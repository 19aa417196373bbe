package com.selbero.azimov.pojo;

/**
 * Bus event: the reminder of a favorite event was turned on or off.
 */
public class OnEventReminderChanged {

    /**
     * Serial of the event whose reminder changed.
     */
    public final long mEventSerial;

    public OnEventReminderChanged(long eventSerial) {
        mEventSerial = eventSerial;
    }
}
