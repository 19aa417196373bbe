package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.Controller;

import java.util.HashMap;
import java.util.Map;

/**
 * The banner rows of the content database (table advertising_banners), read once each and kept
 * until the next database is opened (PROVIDER.init()).
 */
public final class AdOld {

    /**
     * The banner rows of the open database
     */
    public static final AdOld PROVIDER = new AdOld();

    /**
     * Guarded by this object's lock; every access goes through the synchronized methods.
     */
    private final Map<Integer, String[]> mRows = new HashMap<>();

    private AdOld() {
    }

    /**
     * Forgets the rows read, after another database was opened.
     */
    public synchronized void init() {
        mRows.clear();
    }

    /**
     * @return the banner's title, url_link, picture_url and picture_url_tablet (nulls when it
     * does not exist)
     */
    public synchronized String[] getRow(int serial) {
        String[] row = mRows.get(serial);
        // A missing banner is cached too, as an array of nulls, so it is queried only once until
        // init().
        if (row == null) {
            row = new String[4];
            Cursor c = Database.getDB(Controller.getContext()).query(
                    "SELECT title, url_link, picture_url, picture_url_tablet FROM advertising_banners WHERE serial = ?",
                    new String[] { String.valueOf(serial) });
            if (c != null) {
                if (c.moveToFirst()) {
                    // Column order matches the documented result: title, url_link, picture_url,
                    // picture_url_tablet.
                    for (int i = 0; i < row.length; i++) {
                        row[i] = c.getString(i);
                    }
                }
                c.close();
            }
            mRows.put(serial, row);
        }
        return row;
    }
}
