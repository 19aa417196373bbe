package com.selbero.azimov;

import android.content.Context;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.SqliteDB;

import org.json.JSONArray;
import org.json.JSONException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The event's settings: the key/value table {@value #TABLE} of the open content database
 * (columns {@value #COLUMN_KEY}, {@value #COLUMN_VALUE} and {@value #COLUMN_DEFAULT}, the last
 * used when the value is empty), read through a {@link KeyValueDbTable}. Keys are matched without
 * regard to case. A key that is missing, or whose value cannot be read as the asked type, gives
 * the caller's default; so does every key while no database is open.
 */
public final class Settings {

    public static final String TABLE = "settings";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_DEFAULT = "default_value";

    private static Context sContext;
    /**
     * This is built on first use and dropped when a new database is opened or the old one has
     * closed.
     */
    private static KeyValueDbTable sTable;

    private Settings() {
    }

    /**
     * Called when the app starts, before any database is open.
     *
     * @param context a context
     */
    public static synchronized void initialize(Context context) {
        // The application context is kept, so this static field does not hold an activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Called when a content database has been opened: the settings are read from it from now on
     * (on first use).
     *
     * @param context a context
     */
    public static synchronized void initSettings(Context context) {
        sContext = context.getApplicationContext();
        // Dropping the table means the next read builds it over the newly opened database.
        sTable = null;
    }

    /**
     * Reads the settings table into memory again.
     */
    public static synchronized void reinitSettingsKVcache() {
        sTable = null;
        // The table is rebuilt now instead of on the next read.
        table();
    }

    /**
     * @return the table over the open database, or null when none is open
     */
    private static KeyValueDbTable table() {
        // A table whose database has closed is dropped as well. If no database is open, every
        // getter returns its default. This method is only called from synchronized methods, so it
        // runs under the class lock.
        if (sTable == null || !sTable.isDbOpen()) {
            sTable = null;
            SqliteDB db = Database.getDB();
            SQLiteDatabase sqlDb = db != null ? db.getSQLiteDatabase() : null;
            if (sqlDb != null && sqlDb.isOpen()) {
                sTable = new KeyValueDbTable(sqlDb, TABLE, COLUMN_KEY, COLUMN_VALUE, COLUMN_DEFAULT);
            }
        }
        return sTable;
    }

    /**
     * @return the value of key, or null when it is not set
     */
    private static synchronized String value(String key) {
        KeyValueDbTable table = table();
        if (table == null) {
            return null;
        }
        try {
            return table.getString(key);
        } catch (KeyValueDbTable.KeyNotFoundException e) {
            return null;
        }
    }

    /**
     * @param key the key
     * @return the value, or null when it is not set
     */
    public static String getString(String key) {
        return value(key);
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value, or def when it is not set
     */
    public static String getString(String key, String def) {
        String value = value(key);
        return value != null ? value : def;
    }

    /**
     * @param key      the key
     * @param defResId the string resource used when the key is not set
     * @return the value, or the resource's text
     */
    public static String getString(String key, int defResId) {
        String value = value(key);
        // This needs initialize or initSettings to have run, because sContext is read here.
        return value != null ? value : sContext.getString(defResId);
    }

    /**
     * @param key the key
     * @param def the default
     * @return true for "true" or "1", false for "false" or "0", else def
     */
    public static boolean getBoolean(String key, boolean def) {
        String value = value(key);
        if (value != null) {
            // The value is trimmed first, so " 1 " and "TRUE" both read as true. Anything else,
            // such as "yes", gives def.
            value = value.trim();
            if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                return true;
            }
            if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                return false;
            }
        }
        return def;
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value as an int, or def
     */
    public static int getInt(String key, int def) {
        String value = value(key);
        try {
            // " 42 " gives 42. "4.2", "abc", or a number too large for an int throws
            // NumberFormatException, so def is returned.
            return value != null ? Integer.parseInt(value.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value as a long, or def
     */
    public static long getLong(String key, long def) {
        String value = value(key);
        try {
            // " 42 " gives 42L. A decimal value, text, or a value too large for a long gives def.
            return value != null ? Long.parseLong(value.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @param key the key
     * @param def the default
     * @return the value as a float, or def
     */
    public static float getFloat(String key, float def) {
        String value = value(key);
        try {
            // "1e3" gives 1000.0; unreadable text gives def.
            return value != null ? Float.parseFloat(value.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @param key     the key
     * @param defJson the JSON array text used when the value is not set or not a JSON array
     * @return the array, or null when neither the value nor the default is one
     */
    public static JSONArray getJSONArray(String key, String defJson) {
        String value = value(key);
        if (value != null) {
            try {
                // A JSON object or any other non-array value falls through to the default.
                return new JSONArray(value);
            } catch (JSONException e) {
                // not an array: the default applies
            }
        }
        try {
            // A null default gives null, and so does a default that is not valid array text.
            return defJson != null ? new JSONArray(defJson) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return true when the app runs in debug mode (Model.DEBUG_MODE)
     */
    public static boolean isDebug() {
        return Model.DEBUG_MODE;
    }
}
