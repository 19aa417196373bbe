/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper. SQLCipher's native libraries
 * are built for Android devices and cannot load on the JVM, so this hands its work to the
 * framework's android.database.sqlite.SQLiteOpenHelper. The password is accepted and not used: the
 * file is a plain, unencrypted SQLite file.
 */
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens a database file, creating or upgrading it to the given version.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    /**
     * @param context the context that finds the database folder
     * @param name    the file name in the database folder
     * @param factory accepted and not used
     * @param version the schema version; onCreate or onUpgrade bring the file to it
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    /**
     * Called when the file is new: creates the tables.
     *
     * @param db the database
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the file has an older version.
     *
     * @param db         the database
     * @param oldVersion the file's version
     * @param newVersion the helper's version
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Opens the database for reading and writing.
     *
     * @param password accepted and not used (no encryption)
     * @return the open database
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return SQLiteDatabase.call(() -> wrap(mHelper.getWritableDatabase()));
    }

    /**
     * Closes the database if it is open.
     */
    public synchronized void close() {
        mHelper.close();
        mDatabase = null;
    }

    /** One wrapper for each framework database the helper opens. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.unwrap() != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }
}
