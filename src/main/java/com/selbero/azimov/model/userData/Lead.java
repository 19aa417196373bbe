/*
 * Loads a collected contact from the user database's Lead table, matching _id to uid(). do_hydrate
 * fills the name and picture URL; getString reads any single column on demand, logging a failed
 * query and returning null.
 */
package com.selbero.azimov.model.userData;

import android.database.Cursor;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Log;

/**
 * A contact the user collected (badge scan or by hand), kept in the user table Lead.
 */
public class Lead extends DataObject {

    public static final String TABLE_NAME = "Lead";

    public Lead(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getType() {
        return "lead";
    }

    @Override
    protected void do_hydrate() {
        Cursor c = UserData.getInstance().getdb().query(TABLE_NAME,
                new String[]{"first_name", "last_name", "picture_url"}, "_id = ?", new String[]{uid()},
                null, null, null);
        if (c.moveToFirst()) {
            // A null name part counts as empty, so first name Ann with no last name gives "Ann "
            // and the trim below leaves "Ann"; with both null the name is empty.
            mName = (c.isNull(0) ? "" : c.getString(0)) + " " + (c.isNull(1) ? "" : c.getString(1));
            mName = mName.trim();
            mPicture_url = c.getString(2);
        }
        c.close();
    }

    /**
     * @return one column of the lead's row, or null when there is none
     */
    @Override
    public String getString(String column) {
        // Starts null so the finally block skips closing when the query itself throws.
        Cursor c = null;
        try {
            c = UserData.getInstance().getdb().query(TABLE_NAME, new String[]{column}, "_id = ?",
                    new String[]{uid()}, null, null, null);
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            Log.e("Lead", "getString " + column, e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
