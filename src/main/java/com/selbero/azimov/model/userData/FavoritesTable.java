package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlQuery;

import java.util.Date;
import java.util.List;

/**
 * The rows of one favorites table of the user database (serial, pid, timestamp, active,
 * synchronised and an external sync flag), scoped by the current pid as AttendeeFavorites does.
 * active: 0 no longer a favorite, 1 a favorite, 2 and more a rank.
 */
final class FavoritesTable {

    static final String COL_ID = "_id";
    static final String COL_PID = "pid";
    static final String COL_SERIAL = "serial";
    static final String COL_TIMESTAMP = "timestamp";
    static final String COL_ACTIVE = "active";
    static final String COL_SYNCHRONISED = "synchronised";

    /**
     * Every row is keyed by serial and the current pid, so the same serial under another pid is a
     * separate row.
     */
    private static final String WHERE_ROW = COL_SERIAL + " = ? AND " + COL_PID + " = ?";

    final String mTable;
    private final String mColSynchronisedExt;

    FavoritesTable(String table, String colSynchronisedExt) {
        mTable = table;
        mColSynchronisedExt = colSynchronisedExt;
    }

    private static String[] row(long serial) {
        // The pid is read on each call, so a pid change applies from the next query on.
        return new String[]{Long.toString(serial), Model.getPid()};
    }

    /**
     * @return the active value, 0 when there is no row
     */
    int getFavoriteStatus(long serial) {
        int state = getActiveState(serial);
        return state == -1 ? 0 : state;
    }

    /**
     * @return the active value, -1 when there is no row
     */
    int getActiveState(long serial) {
        Cursor c = UserDataBase.getDb().query(mTable, new String[]{COL_ACTIVE}, WHERE_ROW, row(serial),
                null, null, null);
        int state = -1;
        // If several rows match, the last one read wins. No row leaves -1.
        while (c.moveToNext()) {
            state = c.getInt(0);
        }
        c.close();
        return state;
    }

    /**
     * Inserts (timestamp from the column default, or the one given) or updates the row.
     *
     * @param values more columns to store, may be null
     */
    void add(long serial, int synchronised, int active, String timestamp, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        // The given ContentValues is changed in place, so pass a fresh one each time.
        values.put(COL_SYNCHRONISED, synchronised);
        values.put(COL_ACTIVE, active);
        if (timestamp != null) {
            values.put(COL_TIMESTAMP, timestamp);
        }
        // A row with active 0 still counts as existing and is updated, not inserted again.
        if (getActiveState(serial) == -1) {
            values.put(COL_SERIAL, serial);
            values.put(COL_PID, Model.getPid());
            UserDataBase.getDb().insert(mTable, null, values);
        } else {
            if (timestamp == null) {
                // An update without a timestamp stamps the current time. An insert without one
                // keeps the column default.
                values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
            }
            UserDataBase.getDb().update(mTable, values, WHERE_ROW, row(serial));
        }
    }

    /**
     * Stores a new active value to be sent on the next sync (0 removes the favorite).
     */
    void updateStatus(long serial, int active) {
        ContentValues values = new ContentValues();
        values.put(COL_SYNCHRONISED, 0);
        // The external flag is reset too, so both syncs send the change.
        values.put(mColSynchronisedExt, 0);
        values.put(COL_ACTIVE, active);
        values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
        // Only updates. With no row for the serial and pid, nothing is stored.
        UserDataBase.getDb().update(mTable, values, WHERE_ROW, row(serial));
    }

    /**
     * Cycles the value through 0 .. CONFIG_favorite_degree_max - 1.
     *
     * @param values the columns stored when the row is added
     * @return the new value
     */
    int moveToNextStatus(long serial, int current, ContentValues values) {
        // With a maximum degree of 3 the cycle is 0 -> 1 -> 2 -> 0. A maximum of 1 always gives 0,
        // and a maximum of 0 throws ArithmeticException.
        int next = (current + 1) % RankingFavorite.getMaxFavoriteDegree();
        // Only a step to 1 with no row inserts, and the new row starts unsynchronised.
        if (next == 1 && getActiveState(serial) == -1) {
            add(serial, 0, 1, null, values);
        } else {
            updateStatus(serial, next);
        }
        return next;
    }

    /**
     * @return the serials with an active value of 1 or more, as "3,7", "" when none
     */
    String getActiveSerialCSV() {
        return UserData.getActiveSerialCSV(mTable, COL_SERIAL, COL_PID, COL_ACTIVE);
    }

    /**
     * @return _id, serial, timestamp, active of the rows not yet sent; the caller closes it
     */
    Cursor getUnSynchronised() {
        return UserDataBase.getDb().query(mTable, new String[]{COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE},
                COL_PID + " = ? AND " + COL_SYNCHRONISED + " = 0", new String[]{Model.getPid()}, null, null, null);
    }

    /**
     * Marks the rows of these _ids as sent.
     */
    void setSynchronised(List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put(COL_SYNCHRONISED, 1);
        // The update is limited to the current pid as well, so matching ids of other pids stay
        // unsent.
        SqlQuery where = new SqlQuery();
        where.sqlAppend(COL_ID + " IN (" + Venue.placeholders(TextUtils.join(",", ids), where) + ") AND " + COL_PID + " = ?");
        where.sqlArgsAppend(Model.getPid());
        UserDataBase.getDb().update(mTable, values, where.getSql(), where.getSqlArgs());
    }
}
