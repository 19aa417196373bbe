package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqliteDB;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A row of a content-database table, found by its serial and read lazily (hydrate).
 */
public abstract class DataObject {

    private static final String TAG = "DataObject";

    /** A "{:column:}" placeholder of formatObjectValues. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{:([A-Za-z0-9_.]+):\\}");

    /**
     * -1 means no row. uid() then gives "-1", which the serial queries bind like any other serial.
     */
    protected long mSerial = -1;
    protected String mName;
    protected String mSubtitle;
    protected String mPicture_url;
    protected String mPicture_big_url;
    protected boolean mHydrated;

    protected DataObject() {
    }

    protected DataObject(long serial) {
        mSerial = serial;
    }

    /**
     * @return the table holding the row
     */
    public abstract String getTableName();

    /**
     * Reads the row into the fields.
     */
    protected abstract void do_hydrate();

    /**
     * Reads the row once.
     */
    public final void hydrate() {
        // The flag is set even when do_hydrate read nothing (no database or no row). The read is
        // therefore not retried, and the fields keep their null or 0 defaults.
        if (!mHydrated) {
            do_hydrate();
            mHydrated = true;
        }
    }

    /**
     * @return the serial of the row
     */
    public int serial() {
        // Narrowed to int: a serial beyond the int range does not survive the cast. uid() and the
        // queries use the full long.
        return (int) mSerial;
    }

    /**
     * @return the serial as text, as used in navigation links
     */
    public String uid() {
        return Long.toString(mSerial);
    }

    /**
     * @return the serial in the source system, or null
     */
    public String original_serial() {
        return getString("original_serial");
    }

    /**
     * @return the object type: "event", "event_type", "venue", "attendee", "meeting" or the table
     */
    public String getType() {
        return getTableName();
    }

    /**
     * @return the short type used in favorite tabs ("e", "et", "v", "a", "m")
     */
    public String getShortType() {
        return shortType(getType());
    }

    /**
     * @return true when the object is of that type
     */
    public boolean isType(String type) {
        // The comparison ignores case.
        return getType().equalsIgnoreCase(type);
    }

    /**
     * @return the navigation path of the details screen
     */
    public String getNavPath() {
        return "/" + getType();
    }

    /**
     * @return the details_display type of the row, or the object type when it has none
     */
    public String getDetailsDisplayType() {
        String type = getString("details_display_type");
        // An empty column value also falls back to the object type.
        return TextUtils.isEmpty(type) ? getType() : type;
    }

    /**
     * Shows the details screen of this object.
     */
    public void openDetails() {
        ReplaceInfoUtil.post(new Nav(this));
    }

    public String name() {
        hydrate();
        return mName;
    }

    public String subtitle() {
        hydrate();
        return mSubtitle;
    }

    public String picture_url() {
        hydrate();
        return mPicture_url;
    }

    public String picture_big_url() {
        hydrate();
        return mPicture_big_url;
    }

    /**
     * @return true when the row is in the database
     */
    public boolean exist() {
        return existsInDb(uid());
    }

    /**
     * @return one column of this object's row, or null when there is none
     */
    public String getString(String column) {
        SqliteDB db = Database.getDB();
        // Only a database that is already open is used; this call never opens one.
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            // The serial is bound as a parameter. The column is inserted as SQL text, so it must
            // be a column name of this table.
            c = db.query("SELECT " + column + " FROM " + getTableName() + " WHERE serial = ?",
                    new String[]{uid()});
            // Only the first row is read; a NULL value gives null.
            return c.moveToFirst() ? SqliteDB.string(c, 0, null) : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "getString " + getTableName() + "." + column, e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Replaces each "{:column:}" in the template by the extra value of that name or by the
     * column of this object's row; unknown names stay as they are.
     *
     * @param extra     values that take precedence over the row, may be null
     * @param urlEncode true to URL-encode the values
     */
    public String formatObjectValues(Context context, String template, Map<String, String> extra,
                                     boolean urlEncode) {
        if (template == null) {
            return null;
        }
        // Keys may hold only letters, digits, '_' and '.'. Any other "{:...:}" is not matched and
        // is left as text.
        Matcher m = PLACEHOLDER.matcher(template);
        // Matcher.appendReplacement takes a StringBuffer, not a StringBuilder, on the Java level
        // Android offers.
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            // An extra value wins even when it is empty. The row is read only for keys that are
            // missing from extra.
            String value = extra != null ? extra.get(key) : null;
            // A known column whose value is NULL becomes "", so its placeholder disappears. A name
            // that is neither in extra nor a column stays null here.
            if (value == null && SqliteDB.fieldExists(Database.getDB(context), getTableName(), key)) {
                value = getString(key);
                if (value == null) {
                    value = "";
                }
            }
            if (value == null) {
                // The whole placeholder is kept as written and is not URL-encoded. For example,
                // "id={:serial:}&x={:foo:}" gives "id=12&x={:foo:}".
                value = m.group();
            } else if (urlEncode) {
                value = Uri.encode(value);
            }
            // Quoted so that '$' or '\' in a value is not read as a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    // ---------------------------------------------------------------- favorites

    public boolean isFavorite() {
        // Ranks 2 and above also count as favorites. Status 0 and -1 do not.
        return getFavoriteStatus() >= 1;
    }

    /**
     * @return the stored favorite value: 0 none, 1 favorite, 2 and more a rank; -1 for types that
     * cannot be favorites
     */
    public int getFavoriteStatus() {
        return UserData.getFavoriteStatus(Controller.getContext(), getType(), serial());
    }

    /**
     * Stores the next favorite value after the current one.
     *
     * @return the new value
     */
    public int moveToNextStatus(Context context, int current) {
        // The base type stores nothing and returns the value unchanged. Subclasses that can be
        // favorites override this.
        return current;
    }

    /**
     * Makes this object a favorite.
     */
    public void setFavorite(Context context) {
        if (!isFavorite()) {
            // Steps from 0, the "none" status, so an existing favorite keeps its rank.
            moveToNextStatus(context, 0);
        }
    }

    /**
     * Removes this object from the favorites.
     */
    public void removeFavorite(Context context) {
        if (isFavorite()) {
            // Steps from the degree just below the maximum, whatever the current rank is.
            moveToNextStatus(context, RankingFavorite.getMaxFavoriteDegree() - 1);
        }
    }

    // ---------------------------------------------------------------- categories

    /**
     * @return {link table, object column, category column, category table}, or null when the
     * type has no categories
     */
    public String[] getCategoryLinks() {
        return null;
    }

    /**
     * @return a loader of this object's categories, the category serial in column 0, in their
     * sort order
     */
    public SqlCursorLoader categoriesCursorLoaderForDetails(Context context) {
        String[] links = getCategoryLinks();
        // For a type without categories, "WHERE 0" gives an empty cursor that still has an _id
        // column, and no arguments are bound.
        String sql = links == null ? "SELECT NULL AS _id WHERE 0"
                : "SELECT cat.serial AS _id, cat.name FROM " + links[0] + " AS link JOIN " + links[3]
                + " AS cat ON cat.serial = link." + links[2] + " WHERE link." + links[1] + " = ?"
                + " ORDER BY cat.sort_order, cat.name";
        return new SqlCursorLoader(context, Database.getDB(context).getSQLiteDatabase(), sql,
                links == null ? null : new String[]{uid()});
    }

    /**
     * @return the serials of this object's categories as "3,7", "" when none
     */
    public String categoriesCSV(Context context) {
        Cursor c = categoriesCursorLoaderForDetails(context).loadInBackground();
        String csv = UserData.getCSVStringFromCursorFirstItem(c);
        // The cursor is closed here, once the CSV has been built from it.
        c.close();
        return csv;
    }

    // ---------------------------------------------------------------- look-ups

    /**
     * @return true when a row with that serial exists in this object's table
     */
    public boolean existsInDb(String uid) {
        // An empty uid or a database that is not open gives false without a query.
        if (TextUtils.isEmpty(uid) || Database.getDB() == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT 1 FROM " + getTableName() + " WHERE serial = ?",
                    new String[]{uid});
            return c.moveToFirst();
        } catch (RuntimeException e) {
            Log.e(TAG, "existsInDb", e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return an object of the same type with that serial, or null when it is not a number
     */
    public DataObject createWithUid(String uid) {
        try {
            // Null also comes from getObject for a type outside its switch.
            return getObject(getType(), Long.parseLong(uid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the object of the same type whose original_serial is that, or null
     */
    public DataObject findByOriginalSerial(String originalSerial) {
        if (TextUtils.isEmpty(originalSerial) || Database.getDB() == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT serial FROM " + getTableName() + " WHERE original_serial = ?",
                    new String[]{originalSerial});
            // When several rows share the original serial, only the first one found is used.
            return c.moveToFirst() ? getObject(getType(), c.getLong(0)) : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "findByOriginalSerial", e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return the object of a navigation path ("/event", "/index", ...), or null
     */
    public static DataObject getObjectFromPath(String path, long serial) {
        if (path == null) {
            return null;
        }
        // Only one leading '/' is removed.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return getObject(path, serial);
    }

    /**
     * @return the object of a type ("event", "event_type" or "index", "venue", "attendee",
     * "meeting", "lead"), or null for other types
     */
    public static DataObject getObject(String type, long serial) {
        if (type == null) {
            return null;
        }
        // "event_type" and "index" both give an Index. "lead" is accepted here but has no short
        // type.
        switch (type.toLowerCase()) {
            case "event":
                return new Event(serial);
            case "event_type":
            case "index":
                return new Index(serial);
            case "venue":
                return new Venue(serial);
            case "attendee":
                return new Attendee(serial);
            case "meeting":
                return new Meeting(serial);
            case "lead":
                return new Lead(serial);
            default:
                return null;
        }
    }

    /**
     * @return the object of a short type ("e", "et", "v", "a", "m"), or null
     */
    public static DataObject getObjectShort(String shortType, long serial) {
        // "lead" is not in the list, so this method never returns a Lead.
        for (String type : new String[]{"event", "event_type", "venue", "attendee", "meeting"}) {
            if (shortType(type).equalsIgnoreCase(shortType)) {
                return getObject(type, serial);
            }
        }
        return null;
    }

    private static String shortType(String type) {
        switch (type) {
            case "event":
                return "e";
            case "event_type":
                return "et";
            case "venue":
                return "v";
            case "attendee":
                return "a";
            case "meeting":
                return "m";
            default:
                // Other types are their own short type; for example, "lead" stays "lead".
                return type;
        }
    }

    // ---------------------------------------------------------------- single values

    /**
     * @return the first column of the first row as a number, or def; args bind the query's "?"
     */
    public static Double db_double(String sql, double def, String... args) {
        Cursor c = null;
        try {
            // With no database open, the call throws. The exception is caught below and def is
            // returned.
            c = Database.getDB().query(sql, args);
            // A NULL value, such as MIN over an empty table, also gives def.
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : def;
        } catch (RuntimeException e) {
            Log.e(TAG, "db_double " + sql, e);
            return def;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return the first column of the first row as text, or def; args bind the query's "?"
     */
    public static String db_ascii(String sql, String def, String... args) {
        Cursor c = null;
        try {
            c = Database.getDB().query(sql, args);
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : def;
        } catch (RuntimeException e) {
            Log.e(TAG, "db_ascii " + sql, e);
            return def;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return the first column of the first row as an int, or def; args bind the query's "?"
     */
    public static int db_int(String sql, int def, String... args) {
        // intValue truncates toward zero, so 2.9 gives 2.
        return db_double(sql, def, args).intValue();
    }

    /**
     * @return true when the table has no rows or does not exist
     */
    public static boolean isTableEmpty(Context context, String table) {
        SqliteDB db = Database.getDB(context);
        // tableExists is checked first so that COUNT(*) never runs on a missing table.
        return !SqliteDB.tableExists(db, table) || db_int("SELECT COUNT(*) FROM " + table, 0) == 0;
    }

    // ---------------------------------------------------------------- identity

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataObject)) {
            return false;
        }
        DataObject other = (DataObject) o;
        // Equality uses the type and the serial only, so two separately built objects for the same
        // row are equal. hashCode matches this.
        return mSerial == other.mSerial && getType().equals(other.getType());
    }

    @Override
    public int hashCode() {
        // The long is folded into an int the same way Long.hashCode does it.
        return 31 * getType().hashCode() + (int) (mSerial ^ (mSerial >>> 32));
    }

    @Override
    public String toString() {
        return getType() + "/" + mSerial;
    }

    /**
     * A query of one row, "?1" being the object's serial, that fills the object's fields.
     */
    public static abstract class RowQuery {

        private final String mSql;

        public RowQuery(String sql) {
            mSql = sql;
        }

        /**
         * @return a label for the log
         */
        protected abstract String signature(DataObject obj);

        /**
         * Reads the row.
         */
        protected abstract void onRow(DataObject obj, Cursor c);

        /**
         * Runs the query and reads its first row, if any.
         */
        public void run(DataObject obj) {
            SqliteDB db = Database.getDB();
            if (db == null) {
                Log.e(TAG, "no database for " + signature(obj));
                return;
            }
            Cursor c = null;
            try {
                c = db.query(mSql, new String[]{obj.uid()});
                // With no row, the fields keep their defaults.
                if (c.moveToFirst()) {
                    onRow(obj, c);
                }
            } catch (RuntimeException e) {
                // Errors are only logged, and the object stays unread.
                Log.e(TAG, signature(obj), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
