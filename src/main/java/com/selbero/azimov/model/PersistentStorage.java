package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own local store, independent of the event databases: the push messages received
 * outside the Urban Airship inbox, and the pins the user drops on maps.
 * <p>
 * Table push_messages: _id, message_id, message, state (a PushMessageState name), extra_key (the
 * name of the link extra), extra_value (the link), timestamp (ms). Table user_locations: _id,
 * title, lat, lon, symbol.
 */
public class PersistentStorage {

    /**
     * Whether a push message has been opened.
     */
    public enum PushMessageState {
        UNREAD, READ
    }

    private static final String DB_NAME = "persistent_storage.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_PUSH = "push_messages";
    private static final String TABLE_LOCATIONS = "user_locations";

    private SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDb;

    /**
     * Opens the store.
     *
     * @param context a context
     */
    public void open(Context context) {
        // The application context keeps the helper from holding on to the caller's activity.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE message_id is what lets addPushMessage ignore a repeated message.
                db.execSQL("CREATE TABLE " + TABLE_PUSH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " message_id TEXT UNIQUE, message TEXT, state TEXT, extra_key TEXT,"
                        + " extra_value TEXT, timestamp INTEGER)");
                db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, lat TEXT, lon TEXT, symbol TEXT)");
            }

            // The schema is still at version 1. Raising DB_VERSION without code here keeps the
            // existing tables as they are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // On first open this creates the file and runs onCreate. It is disk work.
        mDb = mHelper.getWritableDatabase();
    }

    /**
     * Closes the store.
     */
    public void close() {
        // Calling close before open does nothing.
        if (mHelper != null) {
            mHelper.close();
        }
    }

    /**
     * Stores a received push message; a message id already stored is kept as it is.
     *
     * @param id         the push id
     * @param message    the alert text
     * @param state      the state
     * @param extraKey   the name of the link extra, or null
     * @param extraValue the link, or null
     */
    public void addPushMessage(String id, String message, PushMessageState state, String extraKey,
            String extraValue) {
        ContentValues values = new ContentValues();
        values.put("message_id", id);
        values.put("message", message);
        values.put("state", state.name());
        values.put("extra_key", extraKey);
        values.put("extra_value", extraValue);
        values.put("timestamp", System.currentTimeMillis());
        // With CONFLICT_IGNORE, a redelivered id keeps its stored row, state and timestamp, so a
        // message already read stays READ.
        mDb.insertWithOnConflict(TABLE_PUSH, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * @param includeRead false to list the unread messages only
     * @return the push messages, newest first, with all columns of push_messages
     */
    public Cursor pushMessagesCursor(boolean includeRead) {
        String selection = includeRead ? null : "state = ?";
        String[] args = includeRead ? null : new String[] { PushMessageState.UNREAD.name() };
        // Rows are ordered by _id, not timestamp. AUTOINCREMENT ids only grow, so the latest
        // insert comes first.
        return mDb.query(TABLE_PUSH, null, selection, args, null, null, "_id DESC");
    }

    /**
     * Sets the state of a stored message.
     *
     * @param id    the push id
     * @param state the new state
     */
    public void setPushMessageState(String id, PushMessageState state) {
        ContentValues values = new ContentValues();
        values.put("state", state.name());
        // An unknown id updates no row.
        mDb.update(TABLE_PUSH, values, "message_id = ?", new String[] { id });
    }

    /**
     * @param id the push id
     * @return the link that came with the message, or null
     */
    public String getMessageExtraUrl(String id) {
        Cursor c = mDb.query(TABLE_PUSH, new String[] { "extra_value" }, "message_id = ?",
                new String[] { id }, null, null, null);
        try {
            // Null both when the id is unknown and when no link was stored.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores a pin the user dropped.
     *
     * @return the pin's id
     */
    public long addUserLocation(String title, String lat, String lon, String symbol) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("symbol", symbol);
        // Returns -1 when the insert fails.
        return mDb.insert(TABLE_LOCATIONS, null, values);
    }

    /**
     * Removes a pin.
     *
     * @param id the pin's id
     */
    public void removeUserLocation(long id) {
        // An unknown id deletes nothing.
        mDb.delete(TABLE_LOCATIONS, "_id = ?", new String[] { String.valueOf(id) });
    }
}
