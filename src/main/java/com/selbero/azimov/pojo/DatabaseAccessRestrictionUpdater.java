/*
 * Records, in a table named Allowed, the event rows whose access_restriction text fails the
 * validator from AccessRestrictionValidatorFactory. The constructor creates the table when the
 * database is available. updateDb reads the restricted events into mEventsList, validates each
 * one, then inserts only the invalid ones; resetTable drops, recreates and refills the table. Each
 * step fetches the database again through getDatabase, and canRun stops the constructor and
 * updateDb when it is null. mEventsList is shared by the three updateDb steps, so they must run in
 * that order.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.AccessEffect;
import com.selbero.azimov.factories.AccessRestrictionValidatorFactory;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Marks events whose access restriction is not valid in the Allowed table
 */
public class DatabaseAccessRestrictionUpdater {

    /**
     * Indexes follow the column order of the SELECT in createEventsList: serial is 0,
     * access_effect is 1 and access_restriction is 2.
     */
    private final int COL_ACCESS_RESTRICTION = 2;
    private final int COL_ACCESS_EFFECT = 1;
    private final int COL_SERIAL = 0;

    private final Context mContext;
    /**
     * Rebuilt by createEventsList on every updateDb that passes canRun; processEvents sets each
     * entry's valid flag and markInvalid reads it.
     */
    private ArrayList<EventWithRestriction> mEventsList;

    public DatabaseAccessRestrictionUpdater() {
        mContext = Controller.getContext();
        if (canRun()) {
            createAllowedTable();
        }
    }

    public SqliteDB getDatabase() {
        return Database.getDB(mContext);
    }

    private void createAllowedTable() {
        getDatabase();
        // The plain CREATE TABLE would fail on an existing table, so it runs only when the table
        // is missing.
        if (!SqliteDB.tableExistNoCache(getDatabase(), "Allowed")) {
            getDatabase().execSQL("CREATE TABLE Allowed( id TEXT PRIMARY KEY, allowed INTEGER, type TEXT  )");
        }
    }

    public void resetTable() {
        // The rebuild runs only when the database is open and not locked by another thread.
        if (isDbOpenAndUnlocked()) {
            // Dropping first removes every stored row, so the refill cannot collide with old rows
            // on the id primary key.
            dropAllowedTable();
            createAllowedTable();
            updateDb();
        }
    }

    private boolean isDbOpenAndUnlocked() {
        SQLiteDatabase db = getDatabase().getSQLiteDatabase();
        return db.isOpen() && !db.isDbLockedByOtherThreads();
    }

    private void dropAllowedTable() {
        getDatabase().execSQL("DROP TABLE Allowed");
    }

    /**
     * Validates the restricted events and stores the invalid ones
     */
    public void updateDb() {
        if (canRun()) {
            createEventsList();
            // With no restricted events nothing is validated or inserted, and the table keeps its
            // current rows.
            if (mEventsList.size() > 0) {
                processEvents();
                markInvalid();
            }
        }
    }

    private boolean canRun() {
        return getDatabase() != null;
    }

    /**
     * Mark not valid events in the Allowed table
     */
    private void markInvalid() {
        for (EventWithRestriction eventWithRestriction : mEventsList) {
            if (!eventWithRestriction.valid) {
                // Only entries left invalid by processEvents are written; for example, serial 42
                // with an effect whose column value is 1 gives VALUES (42,1, 'event').
                getDatabase().execSQL("INSERT INTO Allowed(id,allowed,type) VALUES (" +
                        eventWithRestriction.serial + "," + eventWithRestriction.accessColumnValue() + ", '" +
                        eventWithRestriction.getType() + "')");
            }
        }
    }

    /**
     * Fill mEventsList with events that have an access restriction
     */
    private void createEventsList() {
        // Only rows with a non-null access_restriction are read, and the cursor is closed after
        // the loop.
        Cursor eventsWithAccessRestriction = getDatabase()
                .query("SELECT serial, access_effect,access_restriction  FROM event WHERE access_restriction IS NOT NULL");
        mEventsList = new ArrayList<>();
        while (eventsWithAccessRestriction.moveToNext()) {
            long serial = eventsWithAccessRestriction.getLong(COL_SERIAL);
            String accessEffectValue = eventsWithAccessRestriction.getString(COL_ACCESS_EFFECT);
            String accessRestriction = eventsWithAccessRestriction.getString(COL_ACCESS_RESTRICTION);
            AccessEffect accessEffect;
            try {
                // valueOf needs the exact constant name; unknown text throws
                // IllegalArgumentException and a null column throws NullPointerException, and both
                // fall back to disabled.
                accessEffect = AccessEffect.valueOf(accessEffectValue);
            } catch (IllegalArgumentException | NullPointerException ex) {
                accessEffect = AccessEffect.disabled;
            }

            mEventsList.add(new EventWithRestriction(serial, accessRestriction, accessEffect));
        }
        eventsWithAccessRestriction.close();
    }

    /**
     * For each events in mEventsList use the validator to check if is valid
     */
    private void processEvents() {
        // One validator is fetched and used for the whole list.
        AccessRestrictionValidator validator = AccessRestrictionValidatorFactory.getValidator();
        for (EventWithRestriction eventWithRestriction : mEventsList) {
            boolean valid = validator.valid(eventWithRestriction.accessRestriction);
            eventWithRestriction.setValid(valid);
        }
    }

    /**
     * Event class POJO to hold event data
     */
    private class EventWithRestriction {

        private final long serial;
        private final String accessRestriction;
        private final AccessEffect accessEffect;
        /**
         * Stays false until processEvents sets it, and markInvalid inserts a row only while it is
         * false.
         */
        private boolean valid;

        public EventWithRestriction(long serial, String accessRestriction, AccessEffect accessEffect) {
            this.serial = serial;
            this.accessRestriction = accessRestriction;
            this.accessEffect = accessEffect;
        }

        /**
         * Becomes the allowed column of the inserted row.
         */
        public int accessColumnValue() {
            return accessEffect.getColumnValue();
        }

        /**
         * Every row inserted by this class gets the type "event".
         */
        public String getType() {
            return "event";
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}
