package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Venue;

import java.util.List;

/**
 * Favorite venues per pid, in the user table VenueFavorites.
 */
public class VenueFavorites extends UserDataBase {

    public static final String TABLE_NAME = "VenueFavorites";

    /**
     * This table's external sync column is named synchronisedext, without an underscore.
     * updateStatus writes it by this exact name.
     */
    private static final FavoritesTable TABLE = new FavoritesTable(TABLE_NAME, "synchronisedext");

    /**
     * @return the stored active value, 0 when none
     */
    public static int getFavoriteStatus(long serial) {
        return TABLE.getFavoriteStatus(serial);
    }

    /**
     * Stores the next favorite value of the venue.
     *
     * @return the new value
     */
    public static int moveToNextStatus(Context context, Venue venue, int current) {
        // The name is stored only when this step inserts the row. Later steps change only the
        // active value.
        return TABLE.moveToNextStatus(venue.serial(), current, values(venue));
    }

    /**
     * Adds or updates the favorite, e.g. from the server.
     */
    public static void addVenue(Context context, Venue venue, int synchronised, int active, String timestamp) {
        // The name is written on insert and on update alike.
        TABLE.add(venue.serial(), synchronised, active, timestamp, values(venue));
    }

    private static ContentValues values(Venue venue) {
        ContentValues values = new ContentValues();
        values.put("name", venue.name());
        return values;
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
