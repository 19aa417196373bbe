package com.selbero.azimov.model;

/**
 * A person met in a meeting who is not in the attendee table, kept in the user database table
 * "MeetingAttendee".
 */
public final class MeetingAttendee {

    public static final String TABLE_NAME = "MeetingAttendee";

    /** The table, made by UserData on the user database. */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "serial INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "pid TEXT, "
            + "name TEXT, "
            + "email TEXT )";

    /**
     * Never instantiated; the class only carries the table name and schema.
     */
    private MeetingAttendee() {
    }
}
