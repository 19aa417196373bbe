package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

/**
 * A private meeting of the user (from the client's server), kept in the user database table
 * "Meeting"; its attendees are linked through meeting_attendee_links.
 */
public class Meeting extends DataObject {

    public static final String TABLE_NAME = "Meeting";

    /** The table, made by UserData on the user database. Times are UTC "yyyy-MM-dd HH:mm:ss". */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "serial INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "pid TEXT, "
            + "id TEXT, "
            + "meeting_title TEXT, "
            + "meeting_description TEXT, "
            + "meeting_location TEXT, "
            + "meeting_start_time TEXT, "
            + "meeting_end_time TEXT, "
            + "UNIQUE (pid, id) )";

    private String mDescription;
    private String mStartTime;
    private String mEndTime;

    public Meeting(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getType() {
        return "meeting";
    }

    @Override
    protected void do_hydrate() {
        Cursor c = UserData.getInstance().getdb().query(TABLE_NAME,
                new String[]{"meeting_title", "meeting_description", "meeting_start_time", "meeting_end_time"},
                "serial = ?", new String[]{uid()}, null, null, null);
        if (c.moveToFirst()) {
            mName = c.getString(0);
            mDescription = c.getString(1);
            mStartTime = c.getString(2);
            mEndTime = c.getString(3);
        }
        c.close();
    }

    @Override
    public boolean exist() {
        hydrate();
        return mName != null;
    }

    @Override
    public String getString(String column) {
        return null;
    }

    @Override
    public String getDetailsDisplayType() {
        return getType();
    }

    public String getDescription() {
        hydrate();
        return mDescription;
    }

    public Date getStartTime() {
        hydrate();
        return DateUtil.datetime_from_utc(mStartTime);
    }

    public Date getEndTime() {
        hydrate();
        return DateUtil.datetime_from_utc(mEndTime);
    }

    /**
     * @return true when attendees are linked to the meeting
     */
    public boolean hasAttendees() {
        Cursor c = UserData.getInstance().getdb().query("meeting_attendee_links", new String[]{"attendee_serial"},
                "meeting_serial = ?", new String[]{uid()}, null, null, null);
        boolean has = c.moveToFirst();
        c.close();
        return has;
    }
}
