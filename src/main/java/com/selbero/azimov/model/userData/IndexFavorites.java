package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Index;

import java.util.List;

/**
 * Favorite indexes (speakers, sponsors) per pid, in the user table IndexFavorites.
 */
public class IndexFavorites extends UserDataBase {

    public static final String TABLE_NAME = "IndexFavorites";

    /**
     * The external sync column is synchronised_ext. updateStatus writes it by this name.
     */
    private static final FavoritesTable TABLE = new FavoritesTable(TABLE_NAME, "synchronised_ext");

    /**
     * @return the stored active value, 0 when none
     */
    public static int getFavoriteStatus(long serial) {
        return TABLE.getFavoriteStatus(serial);
    }

    /**
     * Stores the next favorite value of the index.
     *
     * @return the new value
     */
    public static int moveToNextStatus(Context context, Index index, int current) {
        // The name is stored only when this step inserts the row. Later steps change only the
        // active value.
        return TABLE.moveToNextStatus(index.serial(), current, values(index));
    }

    /**
     * Adds or updates the favorite, e.g. from the server.
     */
    public static void addIndex(Context context, Index index, int synchronised, int active, String timestamp) {
        // The name is written on insert and on update alike.
        TABLE.add(index.serial(), synchronised, active, timestamp, values(index));
    }

    private static ContentValues values(Index index) {
        ContentValues values = new ContentValues();
        values.put("name", index.name());
        return values;
    }

    /**
     * @return the serials of the favorite indexes as "3,7", "" when none
     */
    public static String getActiveIndexesSerialCSV() {
        // Only rows with active 1 or more are listed.
        return TABLE.getActiveSerialCSV();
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
}
