package com.selbero.azimov.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.TagImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A model class that syncs tags
 */
public class TagSync {

    /**
     * DB specification
     */
    private static final String COL_ACTIVE = "active";

    private static final String COL_SERIAL = "serial";

    private static final String COL_SYNCED = "synced";

    public static final String TABLE_NAME = "sync_tags";

    /**
     * serial is the primary key, so each tag has at most one row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COL_ACTIVE +
            " INTEGER, " + COL_SERIAL + " TEXT PRIMARY KEY, " + COL_SYNCED +
            " INTEGER );";


    /**
     * Update tag or insert to be synced with the remote server
     *
     * @param tag The tag
     */
    public void updateTag(Tag tag) {

        final ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ACTIVE, tag.isActive());
        contentValues.put(COL_SERIAL, tag.getSerial());
        contentValues.put(COL_SYNCED, 0);
        // CONFLICT_REPLACE overwrites any existing row for the serial and resets synced to 0, so
        // every local change is queued again.
        getDB().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Mark as synced
     *
     * @param commaSeparatedSerials The serials to mark
     */
    public void markSynced(String commaSeparatedSerials) {

        final ContentValues val = new ContentValues();
        val.put(COL_SYNCED, 1);
        // Each serial of the list is bound on its own.
        final String[] serials = commaSeparatedSerials.split(",");
        getDB().update(TABLE_NAME, val, "serial in (" + TextUtils.join(",", Collections.nCopies(serials.length, "?")) + ")", serials);
    }

    private SQLiteDatabase getDB() {

        return UserData.getInstance().getdb();
    }

    /**
     * Returns all tags regardless of their synced state
     */
    public Collection<Tag> getTags() {

        // Column order is fixed: index 0 is active and index 1 is serial, matching the reads
        // below.
        final Cursor cursor = getDB().query(TABLE_NAME, new String[]{COL_ACTIVE, COL_SERIAL}, null, null, null,
                null, null);
        final List<Tag> tags = new ArrayList<Tag>();
        while (cursor.moveToNext()) {
            final Tag t = new TagImpl(cursor.getString(1));
            // Only a stored 1 counts as active. Any other value reads as inactive.
            t.setActive(cursor.getInt(0) == 1);
            tags.add(t);
        }
        cursor.close();
        return tags;
    }

}
