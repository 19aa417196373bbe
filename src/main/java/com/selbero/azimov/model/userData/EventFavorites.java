package com.selbero.azimov.model.userData;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Date;
import java.util.List;

/**
 * Favorite events (the user's schedule) per pid, in the user table EventFavorites, with their
 * reminders and the calendar entries made for them.
 */
public class EventFavorites extends UserDataBase {

    private static final String TAG = EventFavorites.class.getSimpleName();

    public static final String TABLE_NAME = "EventFavorites";

    private static final String COL_REMINDER = "reminder";
    private static final String COL_CALENDAR_EVENT_ID = "calendar_event_id";

    /** How long before its start an event is reminded of. */
    private static final long REMINDER_LEAD_MS = 15 * 60 * 1000;

    /**
     * This table's external sync column is synchronised_ext. updateStatus clears it together with
     * the main flag on every change the user makes.
     */
    private static final FavoritesTable TABLE = new FavoritesTable(TABLE_NAME, "synchronised_ext");

    /**
     * @return the stored active value, 0 when none
     */
    public static int getFavoriteStatus(long serial) {
        return TABLE.getFavoriteStatus(serial);
    }

    /**
     * @return true when the event is a favorite with a reminder
     */
    public static boolean hasReminder(long serial) {
        // Only active rows are read, so a removed favorite (active 0) reports no reminder even if
        // its reminder column is set. A missing row also gives false.
        Cursor c = UserData.getInstance().getdb().query("EventFavorites", new String[] { "reminder" },
                "pid = ? AND serial = ? AND active > 0", new String[] { Model.getPid(), String.valueOf(serial) },
                null, null, null);
        boolean reminder = c.moveToFirst() && c.getInt(0) > 0;
        c.close();
        return reminder;
    }

    /**
     * Stores the next favorite value of the event.
     *
     * @return the new value
     */
    public static int moveToNextStatus(Context context, Event event, int current) {
        // The title and subtitle are stored only when this step inserts a new row. Changes to an
        // existing row ignore them.
        return TABLE.moveToNextStatus(event.serial(), current, values(event));
    }

    private static ContentValues values(Event event) {
        ContentValues values = new ContentValues();
        values.put("title", event.name());
        values.put("subtitle", event.subtitle());
        return values;
    }

    /**
     * Adds or updates the favorite, e.g. from the server.
     */
    public static void addEvent(Context context, long serial, int synchronised, int active, String timestamp) {
        // new Event(serial) supplies the title and subtitle, which are written on insert and on
        // update alike.
        TABLE.add(serial, synchronised, active, timestamp, values(new Event(serial)));
    }

    /**
     * Adds the event as a favorite the server already has.
     */
    public static void addEvent(long serial) {
        // Synchronised is set to 1 so the favorite is not sent back. A null timestamp keeps the
        // column default on insert and stamps the current time on update.
        TABLE.add(serial, 1, 1, null, values(new Event(serial)));
    }

    /**
     * Stores the favorite as merged from the server.
     *
     * @param active    the value, e.g. "1"
     * @param timestamp ISO 8601
     */
    public static void updateEventFromSyncMerge(long serial, String active, String timestamp) {
        // A non-numeric active throws NumberFormatException. The timestamp is rewritten as a UTC
        // ISO string before it is stored.
        TABLE.add(serial, 1, Integer.parseInt(active), DateUtil.DateBuilder.withDateIso8601(timestamp).getUtcIsoString(),
                values(new Event(serial)));
    }

    /**
     * Deletes every favorite event of the pid.
     */
    public static void removeAllEvents() {
        // Deletes whatever the active or sync state, so unsent changes of this pid go too. Rows of
        // other pids stay.
        getDb().delete(TABLE_NAME, FavoritesTable.COL_PID + " = ?", new String[]{Model.getPid()});
    }

    /**
     * @return _id, serial, timestamp, active of the rows not yet sent
     */
    public static Cursor getUnSynchronised() {
        return TABLE.getUnSynchronised();
    }

    public static void setSynchronised(List<Integer> ids) {
        TABLE.setSynchronised(ids);
    }

    /**
     * @return the serial of a favorite event whose time overlaps the event's, -1 when none
     */
    public static long checkTimeConflict(Context context, Event event) {
        // Only favorites with active 1 or more are compared. An empty CSV means there is nothing
        // to clash with.
        String csv = TABLE.getActiveSerialCSV();
        Date start = event.getStartTime();
        Date end = event.getEndTime();
        if (csv.isEmpty() || start == null || end == null) {
            return -1;
        }
        SqlQuery query = new SqlQuery();
        // Intervals overlap when each starts before the other ends, with strict bounds. For
        // example, 10:00-11:00 and 10:30-12:00 clash, but 10:00-11:00 and 11:00-12:00 do not. The
        // event itself is excluded, and the earliest clash is returned.
        query.sqlAppend("SELECT serial FROM event WHERE serial IN (" + Venue.placeholders(csv, query) + ")"
                + " AND serial <> ? AND datetime(time_start) < datetime(?) AND datetime(time_stop) > datetime(?)"
                + " ORDER BY time_start LIMIT 1");
        // These arguments must follow the order of the ?s after the IN list: uid for serial <>,
        // then end for time_start <, then start for time_stop >.
        query.sqlArgsAppend(event.uid());
        query.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(end));
        query.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(start));
        Cursor c = Database.getDB(context).query(query);
        long serial = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return serial;
    }

    /**
     * The favorite events, in the Event.getProjectionEvents columns, by time.
     *
     * @param types the favorite tab's short types; only "e" (events) gives rows, null counts as "e"
     */
    public static SqlCursorLoader getEventsOrderForTypeByDateCursorLoader(Context context, String[] types) {
        // Null types count as all types, so events are included.
        boolean events = types == null;
        for (int i = 0; types != null && i < types.length; i++) {
            // Accepts "e" or "event" in any case.
            events |= "e".equalsIgnoreCase(types[i]) || "event".equalsIgnoreCase(types[i]);
        }
        // For tabs without events no favorite serials are looked up.
        String csv = events ? TABLE.getActiveSerialCSV() : "";
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT " + Event.getProjectionEvents().columnsSql() + " FROM " + Event.FROM_EVENTS
                + " WHERE event.serial IN (" + Venue.placeholders(csv, query) + ") ORDER BY event.time_start, event.name");
        return new SqlCursorLoader(context, query);
    }

    /**
     * Sets the alarms of the events with a reminder, e.g. after the device started.
     */
    public static void addRemindersOnFreshStart(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Cursor c = getDb().query(TABLE_NAME, new String[]{FavoritesTable.COL_SERIAL},
                FavoritesTable.COL_PID + " = ? AND " + COL_REMINDER + " > 0 AND " + FavoritesTable.COL_ACTIVE + " > 0",
                new String[]{Model.getPid()}, null, null, null);
        long now = System.currentTimeMillis();
        while (c.moveToNext()) {
            Event event = new Event(c.getLong(0));
            Date start = event.getStartTime();
            // Only reminders still in the future are set. An event at 10:00 gets an alarm at
            // 09:45, and none once it is 09:45 or later.
            if (start != null && start.getTime() - REMINDER_LEAD_MS > now) {
                // RTC_WAKEUP fires at wall-clock time and wakes the device.
                alarms.set(AlarmManager.RTC_WAKEUP, start.getTime() - REMINDER_LEAD_MS,
                        new Nav(event).toPendingIntent(event.serial()));
            }
        }
        c.close();
    }

    /**
     * After a database update: sets the reminders again and moves the calendar entries made for
     * favorite events to the events' current times.
     */
    public static void refreshRemindersAndCalendarItems(Context context) {
        // Reminders are set first. The calendar pass then takes every row with a calendar entry,
        // whether or not it is still active.
        addRemindersOnFreshStart(context);
        Cursor c = getDb().query(TABLE_NAME, new String[]{FavoritesTable.COL_SERIAL, COL_CALENDAR_EVENT_ID},
                FavoritesTable.COL_PID + " = ? AND " + COL_CALENDAR_EVENT_ID + " > 0", new String[]{Model.getPid()},
                null, null, null);
        while (c.moveToNext()) {
            Event event = new Event(c.getLong(0));
            // Events lacking a start or end keep their calendar entry as it was.
            if (event.getStartTime() == null || event.getEndTime() == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, event.name());
            values.put(CalendarContract.Events.DTSTART, event.getStartTime().getTime());
            values.put(CalendarContract.Events.DTEND, event.getEndTime().getTime());
            // A failed update, such as a deleted entry or a revoked calendar permission, is logged
            // and the loop goes on with the next row.
            try {
                context.getContentResolver().update(
                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, c.getLong(1)), values, null, null);
            } catch (RuntimeException e) {
                Log.e(TAG, "refreshRemindersAndCalendarItems", e);
            }
        }
        c.close();
    }
}
