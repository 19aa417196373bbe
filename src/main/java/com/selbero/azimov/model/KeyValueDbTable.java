/*
 * Reads string and blob settings from a SQLCipher table whose table and column names are given at
 * construction. The constructor fills a static map with each row's value, falling back to the
 * default column when the value is empty. getString answers only from that map, while getBlob
 * queries the database on each call. Because the map is static, every instance shares it, and each
 * rebuild clears entries loaded from any other table.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class KeyValueDbTable {

    private SQLiteDatabase mDb;
    private String mTableName;
    private String mKeyFieldName;
    private String mValueFieldName;
    private String mDefaultFieldName;

    /**
     * Keys are stored lowercased with Locale.US; values may be null.
     */
    private static HashMap<String, String> cachedSettings = new HashMap<>();

    private static final String TAG = "KeyValueDbTable";

    public KeyValueDbTable(SQLiteDatabase db, String tablename, String keyFieldname, String valueFieldName, String defaultFieldName) {
        mDb = db;
        mTableName = tablename;
        mKeyFieldName = keyFieldname;
        mValueFieldName = valueFieldName;
        mDefaultFieldName = defaultFieldName;
        rebuildMemoryCache();
    }

    /**
     * Skips rows with an empty key or a blob value; any exception on a row is logged and only that
     * row is lost. Keys differing only in case collapse to one entry, and the last row read wins.
     */
    public void rebuildMemoryCache() {
        cachedSettings.clear();
        Cursor c = mDb.query(mTableName, new String[]{mKeyFieldName, mValueFieldName, mDefaultFieldName}, null, null, null, null, null);
        while (c.moveToNext()) {
            try {
                String key = c.getString(0);
                if (TextUtils.isEmpty(key) || c.getType(1) == Cursor.FIELD_TYPE_BLOB)
                    continue;
                String result = c.getString(1);
                if (result == null || result.length() == 0) {
                    result = c.getString(2); // in case of no value assigned, pick default
                }
                cachedSettings.put(key.toLowerCase(Locale.US), result);
            } catch (Exception e) {
                Log.e(TAG, "rebuildMemoryCache()", e);
            }
        }
        c.close();
    }

    public boolean isDbOpen() {
        return mDb != null && mDb.isOpen();
    }

    public class KeyNotFoundException extends Exception {
    }

    /**
     * A null key throws at once. An empty map triggers a rebuild first, so a table with no usable
     * rows is re-queried on every call. The key is trimmed and lowercased, e.g. " Foo " becomes
     * "foo". A key present with a null value returns null rather than throwing.
     */
    public String getString(@Nullable String key) throws KeyNotFoundException {
        if (key == null) {
            throw new KeyNotFoundException();
        }
        if ( cachedSettings == null || cachedSettings.isEmpty() ) {
            rebuildMemoryCache();
        }
        key = key.trim().toLowerCase(Locale.US);
        if ( !cachedSettings.containsKey(key) )
            throw new KeyNotFoundException();
        return cachedSettings.get(key);
    }

    /**
     * Matches the key with LIKE, so SQLite compares ASCII case-insensitively and % or _ in the key
     * act as wildcards. Only the first row is read. Falls back to the default column when the
     * value is null or empty, and throws KeyNotFoundException when no row matches.
     */
    public byte[] getBlob(String key) throws KeyNotFoundException {
        Cursor c = mDb.query(mTableName, new String[]{mValueFieldName, mDefaultFieldName}, mKeyFieldName + " LIKE ?", new String[]{key}, null, null, null, "1");
        if (c == null || c.getCount() <= 0 || !c.moveToFirst()) {
            c.close();
            throw new KeyNotFoundException();
        }
        byte[] result = c.getBlob(0);
        if (result == null || result.length == 0) {
            result = c.getBlob(1);
        }
        c.close();
        return result;
    }
}
