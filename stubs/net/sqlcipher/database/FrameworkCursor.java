/*
 * Part of the stand-in for SQLCipher (net.sqlcipher), whose native libraries are built for Android
 * devices and cannot load on the JVM: a framework cursor that is also a net.sqlcipher.Cursor, and
 * whose moves report the framework's SQL errors as net.sqlcipher ones.
 */
package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * Wraps a cursor of the framework's SQLite.
 */
final class FrameworkCursor extends CursorWrapper implements Cursor {

    FrameworkCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getCount() {
        return SQLiteDatabase.call(() -> super.getCount());
    }

    @Override
    public boolean move(int offset) {
        return SQLiteDatabase.call(() -> super.move(offset));
    }

    @Override
    public boolean moveToPosition(int position) {
        return SQLiteDatabase.call(() -> super.moveToPosition(position));
    }

    @Override
    public boolean moveToFirst() {
        return SQLiteDatabase.call(() -> super.moveToFirst());
    }

    @Override
    public boolean moveToLast() {
        return SQLiteDatabase.call(() -> super.moveToLast());
    }

    @Override
    public boolean moveToNext() {
        return SQLiteDatabase.call(() -> super.moveToNext());
    }

    @Override
    public boolean moveToPrevious() {
        return SQLiteDatabase.call(() -> super.moveToPrevious());
    }
}
