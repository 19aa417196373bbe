package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqliteDB;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A session of the schedule: a row of the table "event". Times are UTC "yyyy-MM-dd HH:mm:ss".
 */
public class Event extends DataObject {

    public static final String TABLE_NAME = "event";

    /**
     * Parts of the schedule relative to now.
     */
    public enum TimeFrame {
        /** started and not yet over */
        NOW,
        /** not yet started */
        FUTURE,
        /** over */
        PAST
    }

    /**
     * The event columns of the lists; the tables event, venue and "venue AS main_parent" (the
     * venue's main venue) must be in the FROM clause.
     */
    private static final Projection PROJECTION_EVENTS = new Projection(
            "event.serial AS _id",
            "event.name",
            "event.subtitle",
            "event.time_start",
            "event.time_stop",
            "event.picture_url",
            "event.name_index",
            "event.parent_ref",
            "event.top_filter_ref",
            "event.time_display",
            "venue.serial",
            "venue.name",
            "main_parent.name AS main_parent_name",
            "(SELECT allowed FROM Allowed WHERE Allowed.id = event.serial AND Allowed.type = 'event') AS allowed");

    /** The FROM clause matching the projection. */
    public static final String FROM_EVENTS = "event LEFT JOIN venue ON event.venue = venue.serial"
            + " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";

    private static final RowQuery HYDRATION_QUERY = new RowQuery(
            "SELECT name, subtitle, picture_url, picture_big_url, time_start, time_stop, venue, top_filter_ref,"
                    + " parent_ref, registration_requirement FROM event WHERE serial = ?1") {
        @Override
        protected String signature(DataObject obj) {
            return "hydrate( " + obj.serial() + " )";
        }

        @Override
        protected void onRow(DataObject obj, Cursor c) {
            Event e = (Event) obj;
            e.mName = SqliteDB.string(c, 0, null);
            e.mSubtitle = SqliteDB.string(c, 1, null);
            e.mPicture_url = SqliteDB.string(c, 2, null);
            e.mPicture_big_url = SqliteDB.string(c, 3, null);
            e.mTimeStart = SqliteDB.string(c, 4, null);
            e.mTimeStop = SqliteDB.string(c, 5, null);
            // A NULL column reads as 0 from getLong and getInt, so 0 means none.
            e.mVenue = c.getLong(6);
            e.mTopFilterRef = c.getLong(7);
            e.mParentRef = c.getLong(8);
            e.mRegistrationRequirement = c.getInt(9);
        }
    };

    private String mTimeStart;
    private String mTimeStop;
    private long mVenue;
    private long mTopFilterRef;
    private long mParentRef;
    private int mRegistrationRequirement;

    public Event(long serial) {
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
    public String[] getCategoryLinks() {
        // The link table, its event column, its category column and the category table, in the
        // order getCategoryLinks documents.
        return new String[]{"event_event_category_links", "event", "event_category", "event_category"};
    }

    @Override
    public int moveToNextStatus(Context context, int current) {
        return EventFavorites.moveToNextStatus(context, this, current);
    }

    /**
     * @return the UTC start time, or null
     */
    public Date getStartTime() {
        hydrate();
        return mTimeStart == null ? null : DateUtil.datetime_from_utc(mTimeStart);
    }

    /**
     * @return the UTC end time, or null
     */
    public Date getEndTime() {
        hydrate();
        return mTimeStop == null ? null : DateUtil.datetime_from_utc(mTimeStop);
    }

    /**
     * @return the serial of the venue, 0 when none
     */
    public long venueSerial() {
        hydrate();
        return mVenue;
    }

    /**
     * @return the serial of the first category of the event, -1 when none
     */
    public long categorySerial() {
        String csv = categoriesCSV(Controller.getContext());
        // The first serial in the categories' sort order; for example, "3,7" gives 3.
        return csv.isEmpty() ? -1 : Long.parseLong(csv.split(",")[0]);
    }

    public long top_filter_ref() {
        hydrate();
        return mTopFilterRef;
    }

    public long parent_ref() {
        hydrate();
        return mParentRef;
    }

    /**
     * @return more than 0 when the session needs a registration
     */
    public int getRegistrationRequirement() {
        hydrate();
        return mRegistrationRequirement;
    }

    /**
     * @return this event and the other events with the same parent, in the list columns
     */
    public SqlCursorLoader selfAndSiblingsCursorLoader(Context context) {
        String sql = "SELECT " + PROJECTION_EVENTS.columnsSql() + " FROM " + FROM_EVENTS
                + " WHERE event.serial = ?1 OR (event.parent_ref = (SELECT parent_ref FROM event WHERE serial = ?1)"
                + " AND event.parent_ref > 0) ORDER BY event.time_start, event.sort_order";
        return new SqlCursorLoader(context, Database.getDB(context).getSQLiteDatabase(), sql, new String[]{uid()});
    }

    /**
     * @return the columns of the event lists
     */
    public static Projection getProjectionEvents() {
        return PROJECTION_EVENTS;
    }

    /**
     * @return midnight (local time) of the first event's day, or null when there are no events
     */
    public static Date firstDay(Context context) {
        Date first = Database.getDB(context).get_datetime("SELECT MIN(time_start) FROM event");
        // MIN works on the text because the "yyyy-MM-dd HH:mm:ss" form sorts like the times it
        // holds.
        return first == null ? null : DateUtil.midnight(first);
    }

    /**
     * @return the position of the first row, in the list columns, that is not over yet; the last
     * row when all are over, 0 for an empty cursor
     */
    public static int getPositionOfCurrentTime(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return 0;
        }
        // The cursor must have the columns of PROJECTION_EVENTS, in that order.
        int stop = PROJECTION_EVENTS.index("event.time_stop");
        Date now = new Date();
        do {
            String value = cursor.getString(stop);
            // Rows without an end time are skipped.
            if (value != null && DateUtil.datetime_from_utc(value).after(now)) {
                return cursor.getPosition();
            }
        } while (cursor.moveToNext());
        // When every event is over, the last row is used.
        return cursor.getCount() - 1;
    }

    /**
     * @return the serial of the event with that original serial, or null when there is none
     */
    public static Long getSerial_from_originalSerial(String originalSerial) {
        // The object with serial -1 serves only to name the table for the look-up.
        DataObject e = new Event(-1).findByOriginalSerial(originalSerial);
        // This goes through serial(), so the value is narrowed to int before it is widened back.
        return e == null ? null : (long) e.serial();
    }

    /**
     * @return the original serial of the event, or null
     */
    public static String getOriginalSerial_from_serial(long serial) {
        return new Event(serial).original_serial();
    }

    /**
     * Formats a time range in the device's time format, e.g. "9:00 AM - 10:30 AM".
     *
     * @param withEnd  false to show the start only
     * @param timeZone the zone to show the times in, null for the device's
     */
    public static String getTimeFormatted(Context context, Date start, Date end, boolean withEnd, TimeZone timeZone) {
        if (start == null) {
            return "";
        }
        // Follows the device's 12 or 24 hour setting.
        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        String text = format.format(start);
        // A null end is left out, even when withEnd is true.
        if (withEnd && end != null) {
            text += " - " + format.format(end);
        }
        return text;
    }
}
