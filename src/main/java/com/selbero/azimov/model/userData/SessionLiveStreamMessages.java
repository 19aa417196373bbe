package com.selbero.azimov.model.userData;

/**
 * The messages of a session's live stream, in the user table SessionLiveStreamMessages.
 */
public class SessionLiveStreamMessages extends UserDataBase {

    public static final String TABLE_NAME = "SessionLiveStreamMessages";

    /**
     * Shared by both CREATE statements. Editing it changes CREATE_v7 too, which would then differ
     * from the table version 7 made. A duplicate uuid fails the insert.
     */
    private static final String COLUMNS_v7 = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "session_id TEXT, "
            + "pid TEXT, "
            + "attendee_serial INTEGER, "
            + "message TEXT, "
            + "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + "synchronised INTEGER DEFAULT(0), "
            + "uuid TEXT UNIQUE";

    /** The table as version 7 of the user database made it; later versions add columns. */
    public static final String CREATE_v7 = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMNS_v7 + " );";

    /** The table now: the v7 columns and those added since. */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMNS_v7 + ", "
            + "visible INTEGER DEFAULT(1), "
            + "orig_uuid TEXT, "
            + "anonymous INTEGER DEFAULT(0) );";
}
