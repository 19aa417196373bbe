/*
 * A tag known only by its serial. Its name is read from the tag table on each getName call, and
 * equality and hashing use the serial alone, so the active flag never affects them.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;

import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.Database;

/**
 * A tag of the content table tag(serial, tag), active unless set otherwise.
 */
public class TagImpl implements Tag {

    private final String mSerial;
    private boolean mActive = true;

    public TagImpl(String serial) {
        mSerial = serial;
    }

    @Override
    public String getSerial() {
        return mSerial;
    }

    @Override
    public String getName() {
        Cursor c = Database.getDB().query("SELECT tag FROM tag WHERE serial = ?", new String[]{mSerial});
        try {
            // An empty string stands for both a missing row and a NULL tag.
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void setActive(boolean active) {
        mActive = active;
    }

    @Override
    public boolean equals(Object o) {
        // A Tag from any implementation with the same serial counts as equal.
        return o instanceof Tag && mSerial.equals(((Tag) o).getSerial());
    }

    @Override
    public int hashCode() {
        return mSerial.hashCode();
    }
}
