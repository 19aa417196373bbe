package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.PrefsCache;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.Date;

/**
 * The content database: a thin wrapper around the SQLCipher database with the query helpers the
 * models use.
 */
public class SqliteDB {

    private static final String TAG = "SqliteDB";

    /** PrefsCache prefix; UserData keeps its own "tableExists_" keys for the user database. */
    private static final String CACHE_TABLE_EXISTS = "SqliteDB.tableExists_";

    private final SQLiteDatabase mDb;

    /**
     * @param db an open database
     */
    public SqliteDB(SQLiteDatabase db) {
        // From here on the wrapper owns db, and close() closes it.
        mDb = db;
    }

    /**
     * @return the wrapped database
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return mDb;
    }

    /**
     * Runs a raw query with no arguments.
     */
    public Cursor query(String sql) {
        return query(sql, null);
    }

    /**
     * Runs a raw query, binding the arguments in order.
     */
    public Cursor query(String sql, String[] args) {
        // Null args binds nothing; otherwise there must be one arg for each "?" in the SQL.
        return mDb.rawQuery(sql, args);
    }

    /**
     * Runs the SQL of the query with its arguments.
     */
    public Cursor query(SqlQuery query) {
        return query(query.getSql(), query.getSqlArgs());
    }

    /**
     * A table query, as SQLiteDatabase.query.
     */
    public Cursor select(String table, String[] columns, String selection, String[] args,
                         String groupBy, String having, String orderBy) {
        return mDb.query(table, columns, selection, args, groupBy, having, orderBy);
    }

    /**
     * @return the column of the first row of a table query as a number, or def when there is none
     */
    public Integer getInt(String table, String column, String selection, String[] args,
                          String groupBy, String having, String orderBy, int def) {
        // Only one column is asked for, so the value is always at position 0.
        Cursor c = select(table, new String[]{column}, selection, args, groupBy, having, orderBy);
        try {
            // A NULL value gives def, where getInt would give 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : def;
        } finally {
            c.close();
        }
    }

    /**
     * Runs one statement that returns no rows.
     */
    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    /**
     * @return the first column of the first row parsed as a UTC date-time, or null when there is
     * no row or no value
     */
    public Date get_datetime(String sql) {
        Cursor c = query(sql);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                // Only the first column of the first row is read; any further rows are ignored.
                return DateUtil.datetime_from_utc(c.getString(0));
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Closes the database.
     */
    public void close() {
        mDb.close();
    }

    /**
     * @return the column's text, or def when it is NULL
     */
    public static String string(Cursor c, int column, String def) {
        // Def is returned only for SQL NULL; an empty text is returned as it is.
        return c.isNull(column) ? def : c.getString(column);
    }

    /**
     * @return true when the table has a column of that name; false also when there is no database
     */
    public static boolean fieldExists(SqliteDB db, String table, String field) {
        if (db == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = db.query("PRAGMA table_info(" + table + ")");
            while (c.moveToNext()) {
                // Column 1 of table_info is the column name. Names compare without case, as SQLite
                // resolves them.
                if (field.equalsIgnoreCase(c.getString(1))) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            // A failing query is logged and counts as no such column.
            Log.e(TAG, "fieldExists " + table + "." + field, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * fieldExists on the content database of the context.
     */
    public static boolean fieldExists(Context context, String table, String field) {
        return fieldExists(Database.getDB(context), table, field);
    }

    /**
     * Same as tableExistNoCache, with the answer kept in PrefsCache until another database opens.
     */
    public static boolean tableExists(SqliteDB db, String table) {
        if (db == null) {
            return false;
        }
        // The key uses the name as given, so "Event" and "event" are cached apart, even though the
        // lookup ignores case.
        String key = CACHE_TABLE_EXISTS + table;
        PrefsCache cache = PrefsCache.getInstance();
        // Contains is checked first, so a cached false is also served without a query.
        if (cache.contains(key)) {
            return cache.get(key, false);
        }
        // A query error also gives false here, and that false is cached like any other answer. A
        // table created later still reads as absent while the entry stays.
        boolean exists = tableExistNoCache(db, table);
        cache.put(key, exists);
        return exists;
    }

    /**
     * @return true when a table or view of that name exists
     */
    public static boolean tableExistNoCache(SqliteDB db, String table) {
        if (db == null) {
            return false;
        }
        Cursor c = null;
        try {
            // Views count as tables. The name is bound, and NOCASE matches SQLite's own name
            // lookup.
            c = db.query("SELECT 1 FROM sqlite_master WHERE type IN ('table', 'view') AND name = ? COLLATE NOCASE",
                    new String[]{table});
            return c.moveToFirst();
        } catch (RuntimeException e) {
            Log.e(TAG, "tableExistNoCache " + table, e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
