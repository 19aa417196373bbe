/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. SQLCipher is served, but its
 * native libraries are built for Android devices and cannot load on the JVM (Robolectric), so this
 * class hands all work to the framework's android.database.sqlite.SQLiteDatabase. The password
 * arguments are accepted and not used: the files are plain, unencrypted SQLite files. The
 * SQLCipher-only statements the app runs through rawExecSQL ("ATTACH ... KEY '...'" and "SELECT
 * sqlcipher_export('schema')") are carried out without encryption.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An open database; every call goes to the framework's SQLite.
 */
public class SQLiteDatabase {

    /** On conflict, the existing row is deleted and the new one inserted. */
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /** "ATTACH [DATABASE] 'file' AS name KEY 'password'": group 1 is the statement without its key. */
    private static final Pattern ATTACH_WITH_KEY = Pattern.compile(
            "(?is)^\\s*(ATTACH\\s+.+?\\s+AS\\s+\\w+)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*$");
    /** "SELECT sqlcipher_export('name')": group 1 is the schema the main database is copied into. */
    private static final Pattern EXPORT = Pattern.compile(
            "(?is)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*$");
    /** The head of a CREATE statement, up to the name of the object it creates. */
    private static final Pattern CREATE_HEAD = Pattern.compile(
            "(?is)^(\\s*CREATE\\s+(?:UNIQUE\\s+|TEMP\\s+|TEMPORARY\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

    /** The factory argument of the open calls; the framework's own cursors are always used. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Loads SQLCipher's native libraries on a device; nothing to load here.
     *
     * @param context the context
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the database file, creating it if needed.
     *
     * @param file     the database file
     * @param password accepted and not used (no encryption)
     * @param factory  accepted and not used
     * @return the open database
     */
    public static SQLiteDatabase openOrCreateDatabase(final File file, String password, CursorFactory factory) {
        return call(() -> new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null)));
    }

    /** @return the framework database this one hands its work to */
    android.database.sqlite.SQLiteDatabase unwrap() {
        return mDb;
    }

    /**
     * Runs a query on one table.
     *
     * @return a cursor on the result
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Runs a query on one table, returning at most limit rows.
     *
     * @return a cursor on the result
     */
    public Cursor query(final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy,
            final String limit) {
        return call(() -> new FrameworkCursor(mDb.query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit)));
    }

    /**
     * Runs an SQL query with ? arguments.
     *
     * @return a cursor on the result
     */
    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return call(() -> new FrameworkCursor(mDb.rawQuery(sql, selectionArgs)));
    }

    /**
     * Inserts a row.
     *
     * @return the new row id, or -1 on error
     */
    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        return call(() -> mDb.insert(table, nullColumnHack, values));
    }

    /**
     * Inserts a row, resolving a conflict as the given CONFLICT_ value says.
     *
     * @return the new row id, or -1 on error
     */
    public long insertWithOnConflict(final String table, final String nullColumnHack,
            final ContentValues values, final int conflictAlgorithm) {
        return call(() -> mDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm));
    }

    /**
     * Updates the rows that match the where clause.
     *
     * @return the number of rows changed
     */
    public int update(final String table, final ContentValues values, final String whereClause,
            final String[] whereArgs) {
        return call(() -> mDb.update(table, values, whereClause, whereArgs));
    }

    /**
     * Deletes the rows that match the where clause.
     *
     * @return the number of rows deleted
     */
    public int delete(final String table, final String whereClause, final String[] whereArgs) {
        return call(() -> mDb.delete(table, whereClause, whereArgs));
    }

    /**
     * Executes one SQL statement that returns no rows.
     *
     * @param sql the statement
     */
    public void execSQL(final String sql) {
        call(() -> {
            mDb.execSQL(sql);
            return null;
        });
    }

    /**
     * Executes one statement as SQLCipher would. "ATTACH ... KEY '...'" attaches the file
     * unencrypted, and "SELECT sqlcipher_export('name')" copies the tables (schema and rows),
     * indexes, views and triggers of the main database into the attached one.
     *
     * @param sql the statement
     */
    public void rawExecSQL(String sql) {
        Matcher attach = ATTACH_WITH_KEY.matcher(sql);
        Matcher export = EXPORT.matcher(sql);
        if (attach.matches()) {
            execSQL(attach.group(1));
        } else if (export.matches()) {
            export(export.group(1));
        } else {
            execSQL(sql);
        }
    }

    /** Copies the main database's schema and rows into the attached schema. */
    private void export(String schema) {
        List<String[]> objects = new ArrayList<>();
        // Names starting with sqlite_ are skipped, so sqlite_sequence and its AUTOINCREMENT
        // counters are not copied, unlike SQLCipher's sqlcipher_export, which copies them.
        android.database.Cursor c = rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%'"
                + " ORDER BY CASE type WHEN 'table' THEN 0 ELSE 1 END", null);
        try {
            while (c.moveToNext()) {
                objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        for (String[] object : objects) {
            Matcher head = CREATE_HEAD.matcher(object[2]);
            if (!head.find()) {
                continue;
            }
            execSQL(head.group(1) + schema + "." + object[2].substring(head.end()));
            if ("table".equals(object[0])) {
                String name = "\"" + object[1].replace("\"", "\"\"") + "\"";
                execSQL("INSERT INTO " + schema + "." + name + " SELECT * FROM main." + name);
            }
        }
    }

    /** @return the database's user version */
    public int getVersion() {
        return call(() -> mDb.getVersion());
    }

    /** @param version the database's new user version */
    public void setVersion(final int version) {
        call(() -> {
            mDb.setVersion(version);
            return null;
        });
    }

    /** @return the path of the database file */
    public String getPath() {
        return mDb.getPath();
    }

    /** @return true while the database is open */
    public boolean isOpen() {
        return mDb.isOpen();
    }

    /** @return true if another thread holds the database lock */
    @SuppressWarnings("deprecation")
    public boolean isDbLockedByOtherThreads() {
        // The framework's deprecated method always returns false, so this never reports a lock,
        // unlike SQLCipher, which checks its own database lock.
        return mDb.isDbLockedByOtherThreads();
    }

    /**
     * Closes the database.
     */
    public void close() {
        mDb.close();
    }

    /**
     * Runs a framework call, turning the framework's SQL errors into net.sqlcipher ones.
     */
    static <T> T call(Supplier<T> work) {
        try {
            return work.get();
        } catch (android.database.SQLException e) {
            if (e instanceof net.sqlcipher.SQLException) {
                throw e;
            }
            SQLiteException error = new SQLiteException(e.getMessage());
            error.initCause(e);
            throw error;
        }
    }
}
