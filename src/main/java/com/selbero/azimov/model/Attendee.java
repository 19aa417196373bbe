/*
 * Maps an attendee row to a data object. It fills the name, subtitle and picture fields from one
 * shared row query, hands favorite status changes to AttendeeFavorites, and builds a loader and a
 * details launch from serials.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

/**
 * A participant of the event: a row of the table "attendee".
 */
public class Attendee extends DataObject {

    public static final String TABLE_NAME = "attendee";

    /**
     * One static query serves every Attendee. onRow fills the fields by column position, so the
     * SELECT order (name, subtitle, picture_url, picture_big_url) must match indexes 0 to 3.
     */
    private static final RowQuery HYDRATION_QUERY = new RowQuery(
            "SELECT name, subtitle, picture_url, picture_big_url FROM attendee WHERE serial = ?1") {
        @Override
        protected String signature(DataObject obj) {
            return "hydrate( " + obj.serial() + " )";
        }

        @Override
        protected void onRow(DataObject obj, Cursor c) {
            obj.mName = SqliteDB.string(c, 0, null);
            obj.mSubtitle = SqliteDB.string(c, 1, null);
            obj.mPicture_url = SqliteDB.string(c, 2, null);
            obj.mPicture_big_url = SqliteDB.string(c, 3, null);
        }
    };

    public Attendee(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    @Override
    public int moveToNextStatus(Context context, int current) {
        return AttendeeFavorites.moveToNextStatus(context, this, current);
    }

    /**
     * @return the attendees of the CSV of serials, columns _id, name, subtitle, picture_url, by
     * name
     */
    public static CursorLoader getAttendeesCursorLoader(Context context, String serialsCsv) {
        SqlQuery query = new SqlQuery();
        // With a null or empty CSV the clause becomes "IN ()", which SQLite accepts and which
        // matches no row, so the loader returns an empty cursor.
        query.sqlAppend("SELECT serial AS _id, name, subtitle, picture_url FROM attendee WHERE serial IN ("
                + (serialsCsv == null || serialsCsv.isEmpty() ? "" : Venue.placeholders(serialsCsv, query))
                + ") ORDER BY name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }

    /**
     * Opens the details screen of the attendee.
     */
    public static void launchDetailsPageFromAttendeeSerial(int serial) {
        // The int serial widens to the long constructor, so any int value opens the matching
        // attendee.
        new Attendee(serial).openDetails();
    }
}
