/*
 * Stores per-profile attendee favourite rankings in the AttendeeFavorites table, and every query
 * and update filters by the pid from Model.getPid(), so each profile sees only its own rows. The
 * active column holds the ranking: 0 means removed and positive values rank the favourite, and
 * rows are deactivated rather than deleted. Each change clears a sync flag. Two independent sync
 * passes each read their unsynchronised rows with getUnSynchronised or getUnSynchronisedExt, then
 * mark the sent _id values with the matching setter. addAttendee and moveToNextStatus look up the
 * current row first to choose between insert and update.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeFavorites extends UserDataBase {

    private static final String TAG = AttendeeFavorites.class.getSimpleName();

    public static final String TABLE_NAME = "AttendeeFavorites";

    private static final String COL_ID = "_id";
    private static final String COL_PID = "pid";
    private static final String COL_SERIAL = "serial";
    private static final String COL_TIMESTAMP = "timestamp";
    /**
     * Ranking value: 0 for a removed favourite, positive for a ranked one; new rows default to 1
     * in CREATE_TABLE.
     */
    private static final String COL_ACTIVE = "active";
    /**
     * One flag per sync target, so marking one target done leaves the other still pending.
     */
    private static final String COL_SYNCHRONISED = "synchronised";
    private static final String COL_SYNCHRONISED_EXT = "synchronised_ext";

    /**
     * Statements that add each sync column to older tables; rows already present get 0 and so
     * count as unsynchronised.
     */
    public static final String UPDATE_v9b = "ALTER TABLE " +
            TABLE_NAME + " ADD COLUMN " + COL_SYNCHRONISED + " INTEGER DEFAULT(0)";
    public static final String UPDATE_v20 = "ALTER TABLE " +
            TABLE_NAME + " ADD COLUMN " + COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0)";

    /**
     * @return true if the attendee is a favorite, false otherwise
     */
    public static boolean isFavorite(Context ctx, int attendeeSerial) {
        SQLiteDatabase db = getDb(ctx);

        Cursor c = db.query(TABLE_NAME,
                new String[]{
                        COL_SERIAL
                },
                COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " >= 1",
                new String[]{
                        Integer.toString(attendeeSerial), Model.getPid()
                },
                null,
                null,
                null);

        // moveToFirst is true only when at least one row matched; no column value is read, since
        // an active value of 1 or more is enough.
        boolean result = c.moveToFirst();
        c.close();

        return result;
    }

    /**
     * Returns the ranking stored in active, or 0 when there is no row or the row is inactive. The
     * finally block closes the cursor even if reading it throws.
     */
    public static int getFavoriteStatus(long serial) {
        Cursor cursor = null;
        int rankingVal = 0;
        try {
            cursor = getDb().query(TABLE_NAME,
                    new String[]{
                            COL_ACTIVE
                    },
                    COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " <> 0",
                    new String[]{
                            Long.toString(serial), Model.getPid()
                    },
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                rankingVal = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rankingVal;
    }

    /**
     * Returns -1 when no row exists for the serial and profile, otherwise the active value, with 0
     * for a deactivated row; addAttendee and moveToNextStatus use -1 to pick insert over update.
     */
    public static int getAttendeeActiveState(Context ctx, int attendeeSerial) {
        SQLiteDatabase db = getDb(ctx);

        Cursor c = db.query(TABLE_NAME,
                new String[]{
                        COL_ACTIVE
                },
                COL_SERIAL + " = ? AND " + COL_PID + " =?",
                new String[]{
                        Integer.toString(attendeeSerial), Model.getPid()
                },
                null,
                null,
                null);

        int toReturn = -1;
        if (c != null) {

            // With duplicate rows for one serial and profile, the loop keeps the last row's value.
            while (c.moveToNext()) {
                toReturn = c.getInt(0);
            }

            c.close();
        }

        return toReturn;
    }

    /**
     * Default favouriting: clears the first sync flag and ranks the attendee 1, stamping the
     * current time when the row already exists.
     */
    public static void addAttendee(Context ctx, Attendee attendee) {
        addAttendee(ctx, attendee, 0, 1, null);   // sync=0, active=1
    }

    /**
     * Writes the flag into the first sync column only; the second flag keeps its current value, or
     * its default 0 on insert.
     */
    public static void addAttendee(Context ctx, Attendee attendee, final int synchronized_value, final int favourite_flag, String timestamp) {
        addAttendee(ctx, attendee, synchronized_value, COL_SYNCHRONISED, favourite_flag, timestamp);
    }

    /**
     * synchInternalOrExternal names the column that receives synchronized_value.
     */
    public static void addAttendee(Context ctx, Attendee attendee, final int synchronized_value, final String synchInternalOrExternal, final int favourite_flag, String timestamp) {
        int serial = attendee.serial();
        String strSerial = String.valueOf(serial);

        ContentValues values = new ContentValues();
        values.put(synchInternalOrExternal, synchronized_value);
        values.put(COL_ACTIVE, favourite_flag);

        // A new row gets serial and pid and relies on column defaults for timestamp and the other
        // sync flag, while an existing row keeps those and gets a fresh timestamp.
        if (getAttendeeActiveState(ctx, attendee.serial()) == -1) {
            values.put(COL_SERIAL, strSerial);
            values.put(COL_PID, Model.getPid());

            getDb(ctx).insert(TABLE_NAME, null, values);
        } else {
            // A null timestamp means now as a UTC ISO string; a caller's timestamp is stored
            // unchanged.
            if (timestamp == null) {
                timestamp = DateUtil.getDatetimeAsUtcIsoString(new Date());
            }

            values.put(COL_TIMESTAMP, timestamp);

            getDb(ctx).update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " =?", new String[]{strSerial, Model.getPid()});
        }
    }

    /**
     * Soft delete: the row stays with active 0 and both sync flags cleared, so each sync target
     * receives the removal; with no row, update matches nothing.
     */
    public static void deactivateAttendee(Context ctx, Attendee attendee) {
        ContentValues values = new ContentValues();
        values.put(COL_SYNCHRONISED, 0);
        values.put(COL_SYNCHRONISED_EXT, 0);
        values.put(COL_ACTIVE, 0);
        values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));

        getDb(ctx).update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " =?", new String[]{String.valueOf(attendee.serial()), Model.getPid()});
    }

    /**
     * Cycles the status through 0..max-1. For example, with a max degree of 4, status 3 wraps to 0
     * and deactivates, while 0 becomes 1 and re-adds. A new row is added; an existing one is
     * updated with both sync flags cleared, so a re-add reaches both sync targets.
     */
    public static int moveToNextStatus(Context ctx, Attendee attendee, int realFavoriteStatus) {
        // Requires a positive max degree, because a zero makes the modulo below throw
        // ArithmeticException.
        int maxPossibility = RankingFavorite.getMaxFavoriteDegree();
        // With a max degree of 4, status 2 gives 3 and status 1 gives 2.
        int statusNumber = (realFavoriteStatus + 1) % maxPossibility;
        if (statusNumber == 0) {
            AttendeeFavorites.deactivateAttendee(ctx, attendee);
        } else if (statusNumber == 1 && getAttendeeActiveState(ctx, attendee.serial()) == -1) {
            AttendeeFavorites.addAttendee(ctx, attendee);
        } else {
            // add with status
            updateStatus(attendee, statusNumber);
        }
        return statusNumber;
    }

    /**
     * Writes the new rank with a fresh timestamp and clears both sync flags. It only updates, so
     * it has no effect when there is no row for the serial.
     */
    public static void updateStatus(Attendee attendee, int statusNumber) {
        ContentValues values = new ContentValues();
        values.put(COL_SYNCHRONISED, 0);
        values.put(COL_SYNCHRONISED_EXT, 0);
        values.put(COL_ACTIVE, statusNumber);
        values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
        getDb().update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " =?", new String[]{String.valueOf(attendee.serial()), Model.getPid()});
    }

    /**
     * Delegates to UserData with this table's column names; getActiveCount splits the result on
     * commas.
     */
    public static String getActiveAttendees() {
        return UserData.getActiveSerialCSV(TABLE_NAME, COL_SERIAL, COL_PID, COL_ACTIVE);
    }

    /**
     * Counts serials in the comma list: "12,34" splits into two parts and gives 2, while an empty
     * string splits into one empty part and gives 0.
     */
    public int getActiveCount() {
        String serials = getActiveAttendees();
        String parts[] = serials.split(",");
        return !TextUtils.isEmpty(parts[0]) ? parts.length : 0;
    }

    /**
     * The caller must close the returned cursor, and its _id values are what setSynchronised
     * expects. Rows of any active value are included, so removals are sent too.
     */
    public static Cursor getUnSynchronised() {
        return getDb().query(TABLE_NAME,
                new String[]{
                        COL_ID,
                        COL_SERIAL,
                        COL_TIMESTAMP,
                        COL_ACTIVE
                },
                COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0",
                new String[]{
                        Model.getPid()
                },
                null,
                null,
                null);
    }

    /**
     * Marks only rows whose _id is listed and that belong to the current profile; the ids are
     * joined straight into the SQL text.
     */
    public static void setSynchronised(List<Integer> ids) {
        ContentValues cv = new ContentValues();

        cv.put(COL_SYNCHRONISED, 1);

        getDb().update(
                TABLE_NAME,
                cv,
                COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?",
                new String[]{Model.getPid()});
    }

    /**
     * Same selection as getUnSynchronised but on the second sync flag, so the two targets progress
     * independently.
     */
    public static Cursor getUnSynchronisedExt() {
        return getDb().query(TABLE_NAME,
                new String[]{
                        COL_ID,
                        COL_SERIAL,
                        COL_TIMESTAMP,
                        COL_ACTIVE
                },
                COL_PID + " = ? AND " + COL_SYNCHRONISED_EXT + "=0",
                new String[]{
                        Model.getPid()
                },
                null,
                null,
                null);
    }

    /**
     * Counterpart of setSynchronised for the second sync flag.
     */
    public static void setSynchronisedExt(List<Integer> ids) {
        ContentValues cv = new ContentValues();

        cv.put(COL_SYNCHRONISED_EXT, 1);

        getDb().update(
                TABLE_NAME,
                cv,
                COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?",
                new String[]{Model.getPid()});
    }

    /**
     * For tables keyed by attendee_id, adds serial and copies the ids over. It runs only when the
     * old column exists and serial does not, so a repeat call does nothing.
     */
    public static void renameAttendeeIdToSerial(SQLiteDatabase db) {

        if (UserData.fieldExists(db, TABLE_NAME, "attendee_id")) {
            if (!UserData.fieldExists(db, TABLE_NAME, COL_SERIAL)) {

                //add serial column to AttendeeFavorites and copy data over
                UserData.updateDB(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_SERIAL);
                UserData.updateDB(db, "UPDATE " + TABLE_NAME + " SET " + COL_SERIAL + " = attendee_id");
            }
        }
    }

    /**
     * Schema for new tables: rows default to active 1, both sync flags 0 and the insert time as
     * timestamp.
     */
    public static final String CREATE_TABLE =

            "CREATE TABLE " + TABLE_NAME + " ( " +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_SERIAL + " INTEGER, " +
                    COL_PID + " TEXT, " +
                    COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    COL_ACTIVE + " INTEGER DEFAULT(1), " +
                    COL_SYNCHRONISED + " INTEGER DEFAULT(0), " +
                    COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0) );";
}
