package com.selbero.azimov.enums;

/**
 * The kinds of data objects a match can point to.
 */
public enum DataObjectType {
    /**
     * Adding or reordering constants changes the ordinal() of every constant after it.
     */
    ATTENDEE,
    EVENT,
    VENUE,
    INDEX
}
