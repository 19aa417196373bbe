package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Model;

/**
 * The direct messages between the user and other attendees (user database table DirectMessages).
 */
public class DirectMessages extends UserDataBase {

    public static final String TABLE_NAME = "DirectMessages";

    /**
     * @return the number of received messages of the current event that are not read yet
     */
    public static int getUnreadDirectMessagesCount(Context context) {
        // Counts only received (sent = 0), unread messages of the current pid, with the pid bound
        // as an argument.
        Cursor c = getDb(context).rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME
                + " WHERE pid = ? AND sent = 0 AND read = 0", new String[]{Model.getPid()});
        try {
            // COUNT(*) always yields one row, so the 0 only covers an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
