/*
 * Meeting wraps one row of the user database's Meeting table, found by its serial. Each getter
 * calls hydrate() before it reads the fields, and do_hydrate loads them with a single query by
 * serial. exist() treats a row as present only when its title came back non-null. saveMeetings is
 * the write path: for the current pid it deletes the old attendee links and then the old meetings.
 * It then inserts each meeting from the JSON array and links it to the attendees it names by
 * original serial.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /**
     * Filled only by do_hydrate; they stay null when no row matches the serial.
     */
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
        // The serial is bound as text through uid(); the order of the requested columns fixes the
        // indexes 0 to 3 read below.
        Cursor c = UserData.getInstance().getdb().query(TABLE_NAME,
                new String[]{"meeting_title", "meeting_description", "meeting_start_time", "meeting_end_time"},
                "serial = ?", new String[]{uid()}, null, null, null);
        // When no row matches, the fields keep their previous values, null for a new object, and
        // exist() then returns false.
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
        // mName comes only from meeting_title, so a row whose title is NULL also counts as absent;
        // a title saved as "" by saveMeetings counts as present.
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
        // Only checks that at least one link row exists; it does not look up the attendee rows
        // themselves.
        Cursor c = UserData.getInstance().getdb().query("meeting_attendee_links", new String[]{"attendee_serial"},
                "meeting_serial = ?", new String[]{uid()}, null, null, null);
        boolean has = c.moveToFirst();
        c.close();
        return has;
    }

    /**
     * Replaces the meetings of the current event with the given ones (as a MeetingAdapter's
     * parser gives them) and links the attendees each names by original serial in
     * "meeting_attendees".
     */
    public static void saveMeetings(JSONArray meetings) {
        SQLiteDatabase db = UserData.getInstance().getdb();
        String[] pid = {Model.getPid()};
        // Links go first because this subquery finds meeting serials by pid; once the next line
        // has deleted the meetings, it would match nothing and the old links would remain.
        db.delete("meeting_attendee_links", "meeting_serial IN (SELECT serial FROM " + TABLE_NAME + " WHERE pid = ?)", pid);
        db.delete(TABLE_NAME, "pid = ?", pid);
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject meeting = meetings.optJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("pid", pid[0]);
            for (String column : new String[]{"id", "meeting_title", "meeting_description", "meeting_location",
                    "meeting_start_time", "meeting_end_time"}) {
                // optString gives "" for a missing key, so absent fields are stored as empty
                // strings rather than NULL.
                values.put(column, meeting.optString(column));
            }
            // The new row's serial becomes meeting_serial in each link inserted below.
            long serial = db.insert(TABLE_NAME, null, values);
            JSONArray attendees = meeting.optJSONArray("meeting_attendees");
            // The null test lets a meeting with no meeting_attendees array save without links.
            for (int j = 0; attendees != null && j < attendees.length(); j++) {
                // The Attendee(-1) instance only serves the lookup; original serials with no
                // matching attendee are skipped, so no link is made for them.
                DataObject attendee = new Attendee(-1).findByOriginalSerial(attendees.optString(j));
                if (attendee != null) {
                    ContentValues link = new ContentValues();
                    link.put("meeting_serial", serial);
                    link.put("attendee_serial", attendee.serial());
                    db.insert("meeting_attendee_links", null, link);
                }
            }
        }
    }
}
