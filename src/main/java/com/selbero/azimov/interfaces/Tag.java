package com.selbero.azimov.interfaces;

/**
 * A tag an attendee can hold, e.g. an interest; active while the attendee holds it.
 */
public interface Tag {

    /**
     * @return the serial of the tag in the content table tag
     */
    String getSerial();

    /**
     * @return the name of the tag, "" when unknown
     */
    String getName();

    /**
     * @return true while the attendee holds the tag
     */
    boolean isActive();

    /**
     * Active means the attendee holds the tag; inactive tags stay in the edited list.
     */
    void setActive(boolean active);
}
