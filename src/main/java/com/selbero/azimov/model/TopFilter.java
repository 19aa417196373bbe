/*
 * Backs the top-filter model: a row of the top_filter table with name, picture URLs and colour,
 * plus a pseudo-filter "all" with serial -1 that has no row. Instance fields stay empty until
 * do_hydrate runs HYDRATION_QUERY, which copies the row's columns in; getColor and the date
 * helpers read from that row or from the event table. Static helpers store the selected serial in
 * Prefs and read the table into cursors, a cursor loader, arrays or pair lists, each able to put
 * the "all" entry first. Most readers catch every Throwable and return null, so callers must check
 * for null.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;

/**
 * Model for a top filter object.
 */
public class TopFilter extends DataObject {


    public static void broadcastChange() {
    }


    private static final String TAG = "TopFilter";

    public static class TopFilterChanged {
    }

    /**
     * Sentinel for the "all" pseudo-filter: the default selection in Prefs, the first entry of the
     * lists built with includeAll, and a case that name() and getColor() answer from resources
     * instead of the database.
     */
    public static final int ALL_SERIAL = -1;

    private static final String TYPE = "top_filter";

    /** The table name to use */

    private static final String TABLE_NAME = "top_filter";

    /** The preference name to use for saving the selected filter */
    public final static String PREF_NAME = "com.selbero.azimov.model.TopFilter.PREF_NAME";


    public final static String INTENT_ACTION_URI = "com.selbero.azimov.model.TopFilter.INTENT_URL";

    public static final String KEY_SERIAL = "com.selbero.azimov.model.TopFilter.KEY_SERIAL";
    public static final String KEY_NAME = "com.selbero.azimov.model.TopFilter.KEY_NAME";
    public static final String SENDER_CLASSNAME = "com.selbero.azimov.model.TopFilter.SENDER_CLASSNAME";

    public TopFilter(int serial) {
        super(serial);
    }


    /**
     * onRow reads by column index, so the SELECT order (name, picture_url, picture_thumb_url,
     * color) must stay in step with the indexes 0 to 3 below.
     */
    protected static DataObject.RowQuery HYDRATION_QUERY =
            new DataObject.RowQuery("SELECT name, picture_url, picture_thumb_url,color FROM top_filter WHERE serial = ?1") {

                @Override
                protected String signature(DataObject obj) {
                    return "hydrate( " + obj.serial() + " )";
                }

                @Override
                protected void onRow(DataObject obj, Cursor c)
                        throws SQLException {
                    TopFilter topFilter = (TopFilter) obj;
                    topFilter.mName = SqliteDB.string(c, 0, null);
                    topFilter.mPicture_url = SqliteDB.string(c, 1, null);
                    topFilter.mPicture_big_url = SqliteDB.string(c, 2, null);
                    // A missing colour becomes "" rather than null, so getColor's isEmpty test
                    // sees it as unset.
                    topFilter.mColor = SqliteDB.string(c, 3, "");
                }

            };

    private String mColor = "";



    /**
     * For a real serial the stored text is parsed by Color.parseColor, e.g. "#FF0000" gives
     * 0xFFFF0000; empty or unparsable text gives -1, which as an ARGB int is also opaque white.
     */
    public int getColor() {
        if (mSerial == ALL_SERIAL) {
           return Theme.GetColor.with(Controller.getContext()).res(R.color.topfilter_all_color).getColor();
        }
        hydrate();
        int color = -1;
        if (! TextUtils.isEmpty(mColor)) {
            try {
                color = Color.parseColor(mColor);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "INVALID color = " + mColor, e);
            }
        }
        return color;
    }

    /**
     * Get the currently selected top filter.
     *
     * @param context Context - unused
     * @return the selected top filter serial
     */
    public static int getSelected(Context context) {
        return getSerialFromPrefs(context);
    }


    /**
     * Select a top-filter.
     *
     * @param context Context unused
     * @param topFilterSerial the top-filter serial
     */
    public static void select(Context context, int topFilterSerial) {
        saveSerialToPrefs(context, topFilterSerial);
    }

    /**
     * Retrieve the top filter serial from the preferences.
     *
     * @param context the context. unused
     * @return top filter serial
     */
    public static int getSerialFromPrefs(Context context) {
        // Falls back to ALL_SERIAL when nothing has been stored, so a new install starts on "all".
        return Prefs.getInstance().get(PREF_NAME, ALL_SERIAL);
    }

    /**
     * Save top filter serial to preferences
     *
     * @param context Context unused
     * @param topFilterSerial the top filter serial
     */
    public static void saveSerialToPrefs(Context context, int topFilterSerial) {
        // Stores the serial as given; there is no check that a row with this serial exists.
        Prefs.getInstance().put(PREF_NAME, topFilterSerial);
    }

    /**
     * Is the top filter table empty?
     *
     * @return true if top filter table empty
     */
    public static boolean isEmpty() {
        return topfilter_count() == 0;
    }

    /**
     * @return the number of topfilters in the database
     */
    public static int topfilter_count() {
        // The COUNT query goes inside a runnable handed to PrefsCache under the key
        // "topfilter_count" rather than running directly.
        PrefsCache.IntRunnable queryTopFilterCount = new PrefsCache.IntRunnable() {

            @Override
            public int run() {
                // db_double's default of 0.0 makes a failed or empty result count as 0, which
                // makes isEmpty() return true.
                return db_double("SELECT COUNT(*) FROM "+TABLE_NAME, 0.0).intValue();
            }
        };
        return PrefsCache.getInt("topfilter_count", queryTopFilterCount);
    }

    /**
     * Return list of all topfilters. Cursor contains:
     *
     * _id (serial) - name - picture_url - picture thumb url
     *
     * REQUIRES Database
     *
     * @return all top filters
     */
    public static Cursor all()  {
        // Any Throwable is swallowed and null is returned, so callers must check for null and
        // close the cursor.
        Cursor cur = null;
        try {
            SqliteDB db = Database.getDB();
            // When the table has Android-specific URL columns, they win. The CASE turns '' into
            // null so COALESCE falls back: picture_url_android '' with picture_url 'x' gives 'x'.
            if (SqliteDB.fieldExists(db, TABLE_NAME, "picture_url_android")) {


                cur = db.query("SELECT serial as _id, name, COALESCE(CASE picture_url_android WHEN '' THEN null ELSE picture_url_android END, picture_url) AS picture_url, COALESCE(CASE picture_thumb_url_android WHEN '' THEN null ELSE picture_thumb_url_android END, picture_thumb_url) AS picture_thumb_url FROM "+TABLE_NAME);
            }
            else  {
                // This branch uses the same aliases, so callers read the same column names
                // whichever schema is present.
                cur = db.query("SELECT serial as _id, name, picture_url, picture_thumb_url FROM "+TABLE_NAME);
            }
        } catch (Throwable t) {
        }
        return cur;
    }

    /**
     * Return a custom cursor loader for all top filters. Cursor contains:
     *
     * _id (serial) - name - color - picture_url
     *
     * REQUIRES Database
     *
     * @param context the context
     * @param addAll if an "all" row with serial -1 should be added first
     *
     * @return SqlCursorLoader for all topfilters
     */
    public static SqlCursorLoader allCursorLoader(Context context, boolean addAll) {
        SqlCursorLoader loader = null;

        try {
            SqlQuery sqlQuery = new SqlQuery();
            if (addAll) {
                // The localised name is quoted with sqlEscapeString so an apostrophe in a
                // translation can't break the SQL. The row has four columns to match the SELECT it
                // is joined to, with '' standing in for colour and picture.
                sqlQuery.sqlAppend("SELECT -1 as _id, " + DatabaseUtils.sqlEscapeString(context.getString(R.string.all)) + " as name, '', '' UNION ");
            }
            // This column order (_id, name, color, picture_url) differs from all(), so a cursor
            // from the loader and one from all() can't be read with the same indexes.
            sqlQuery.sqlAppend("SELECT serial as _id, name, color, picture_url FROM "+TABLE_NAME);
            loader = new SqlCursorLoader(context, sqlQuery);
        } catch (Throwable t) {
        }

        return loader;
    }

    @Override
    public String name() {
        return mSerial == ALL_SERIAL ? Controller.getContext().getString(R.string.all) : super.name();
    }


    /**
     * Get the top filter name by its serial
     * @param serial the serial
     *
     * @return the name
     */
    public static String getTopFilterNameBySerial(long serial) {
        String result="";

        if (serial==ALL_SERIAL) {
            result = Controller.getContext().getString(R.string.all);
        } else {
            // The serial is joined into the SQL as a number. db_ascii's default of null is
            // returned when no row matches, replacing the "" set above.
            result = db_ascii("SELECT name FROM "+TABLE_NAME+" WHERE serial = " + serial, null);
        }

        return result;
    }

    public static int getTopFilterSerialByName(Context context, String topFilterName) {
        int serial;
        // The localised "all" string maps to ALL_SERIAL without a query.
        if (context.getString(R.string.all).equals(topFilterName)) {
            serial = ALL_SERIAL;
        }
        else {
            // LIKE matches ASCII letters regardless of case, and any % or _ in the name acts as a
            // wildcard.
            String query = "SELECT serial FROM "+TABLE_NAME+" WHERE name LIKE "+ DatabaseUtils.sqlEscapeString(topFilterName);
            // A name with no match gives -1, the same value as ALL_SERIAL.
            serial = db_int(query,-1);
        }
        return serial;
    }

    public static int[] getTopFilterSerials(boolean includeAll) {
        return getTopFilterSerials(includeAll, TABLE_NAME);
    }

    /**
     * Rows are ordered by serial. With includeAll, index 0 holds -1 and each row shifts up one,
     * e.g. serials 3 and 7 give [-1, 3, 7]. Any error gives null, and the cursor is closed in
     * finally.
     */
    public static int[] getTopFilterSerials(boolean includeAll, String table) {
        int [] topFilterSerials = null;
        Cursor topfilters = null;

        try {
            SqliteDB db = Database.getDB();
            String query = "SELECT name, serial FROM " + table+" ORDER BY serial";

            topfilters = db.query(query);

            if (includeAll) {
                topFilterSerials = new int[topfilters.getCount()+1];
                topFilterSerials[0] = ALL_SERIAL;
                while (topfilters.moveToNext()) {
                    // getPosition is 0-based after moveToNext, so +1 leaves slot 0 for ALL_SERIAL.
                    topFilterSerials[topfilters.getPosition()+1] = topfilters.getInt(1);
                }
            }
            else {
                topFilterSerials = new int[topfilters.getCount()];
                while (topfilters.moveToNext()) {
                    topFilterSerials[topfilters.getPosition()] = topfilters.getInt(1);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG+".getTopFilterSerials(" + includeAll + ")", t.toString());
            topFilterSerials = null;
        } finally {
            if (topfilters != null)
                topfilters.close();
        }

        return topFilterSerials;
    }

    /**
     * Uses the same serial order as getTopFilterSerials, so with the same includeAll the name at
     * index i belongs to the serial at index i.
     */
    public static String [] getTopFilterNames(Context context, boolean includeAll) {
        return getTopFilterNames(context, includeAll, TABLE_NAME, "ORDER BY serial");
    }

    /**
     * Sorted by name, so indexes here don't line up with getTopFilterSerials.
     */
    public static String [] getTopFilterNamesOrdered(Context context, boolean includeAll) {
        return getTopFilterNames(context, includeAll, TABLE_NAME, "ORDER BY name");
    }


    /**
     * table and order are joined into the SQL as given. Index 0 uses R.string.topfilter_all, a
     * different resource from R.string.all, which getTopFilterSerialByName and name() use.
     */
    public static String [] getTopFilterNames(Context context, boolean includeAll, String table, String order) {

        String [] topFilterNames = null;
        Cursor topfilters=null;

        try {
            SqliteDB db = Database.getDB(context);
            String query = "SELECT name, serial FROM "+table+" "+order;

            topfilters = db.query(query);

            if (includeAll) {
                topFilterNames = new String[topfilters.getCount() + 1];
                topFilterNames[0] = context.getString(R.string.topfilter_all);
                while (topfilters.moveToNext()) {
                    topFilterNames[topfilters.getPosition()+1] = topfilters.getString(0);
                }
            }
            else {
                topFilterNames = new String[topfilters.getCount()];
                while (topfilters.moveToNext()) {
                    topFilterNames[topfilters.getPosition()] = topfilters.getString(0);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG+".getTopFilterNames(context, " + includeAll + ")", t.toString());
            topFilterNames = null;
        } finally {
            if (topfilters != null)
                topfilters.close();
        }

        return topFilterNames;
    }


    /**
     * Works on the database passed in. The "all" pair always comes first, and the rest have no
     * ORDER BY, so their order is whatever the query returns. Any error gives null.
     */
    public static ArrayList<Pair<Integer,String>> getTopFilters(Context context, SqliteDB db) {
        Cursor topfilters=null;
        ArrayList<Pair<Integer, String>> ids = null;
        try {
            topfilters = db.query("SELECT serial, name FROM top_filter");
            ids = new ArrayList<Pair<Integer, String>>(topfilters.getCount()+1);
            ids.add(new Pair<Integer, String>(TopFilter.ALL_SERIAL, context.getString(R.string.topfilter_all)));
            while (topfilters.moveToNext()) {
                ids.add(new Pair<Integer,String>(topfilters.getInt(0), topfilters.getString(1)));
            }
        }
        catch (java.lang.Throwable t) {
            Log.e("TopFilter",
                    "getTopFilters", t);
            ids = null;
        }
        finally {
            if (topfilters != null)
                topfilters.close();
        }

        return ids;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void do_hydrate() {
        // Fills this object's fields through HYDRATION_QUERY.onRow.
        HYDRATION_QUERY.run(this);
    }

    /**
     * Takes the earliest event start for this serial and turns it into that day's midnight through
     * DateUtil. For ALL_SERIAL the query looks for events whose top_filter_ref is -1.
     */
    public final Date first_day()
    {
        return DateUtil.midnight(
                Database.getDB().get_datetime(
                        "SELECT MIN(time_start) FROM event WHERE top_filter_ref = " + this.serial()));
    }

    /**
     * Like first_day but with MAX, so the result is midnight at the start of the last day, not its
     * end.
     */
    public final Date last_day()
    {
        return DateUtil.midnight(
                Database.getDB().get_datetime(
                        "SELECT MAX(time_start) FROM event WHERE top_filter_ref = " + this.serial()));
    }

}
