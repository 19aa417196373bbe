package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

/**
 * A row of a category table (event_category, event_type_category, venue_category): serial, name,
 * picture_url, parent_ref (0 or NULL for a root category) and sort_order.
 */
public class Category extends DataObject {

    private final String mTable;
    private long mParentRef;

    public Category(String table, long serial) {
        super(serial);
        mTable = table;
    }

    @Override
    public String getTableName() {
        return mTable;
    }

    @Override
    protected void do_hydrate() {
        // The table name is pasted into the SQL text and only the serial is bound, so mTable must
        // be a real category table.
        new RowQuery("SELECT name, picture_url, parent_ref FROM " + mTable + " WHERE serial = ?1") {
            @Override
            protected String signature(DataObject obj) {
                return "hydrate( " + mTable + " " + obj.serial() + " )";
            }

            @Override
            protected void onRow(DataObject obj, Cursor c) {
                // The fields are set on this Category rather than obj; run(this) makes both the
                // same object.
                mName = SqliteDB.string(c, 0, null);
                mPicture_url = SqliteDB.string(c, 1, null);
                // A NULL parent_ref reads as 0, so both kinds of root category report 0.
                mParentRef = c.getLong(2);
            }
        }.run(this);
    }

    /**
     * @return true when some category of the table has this one as parent
     */
    public boolean hasChildren(Context context) {
        return db_int("SELECT COUNT(*) FROM " + mTable + " WHERE parent_ref = ?", 0, uid()) > 0;
    }

    /**
     * @return the parent's serial, 0 for a root category
     */
    public static long getParentSerial(String table, long serial) {
        Category category = new Category(table, serial);
        category.hydrate();
        return category.mParentRef;
    }

    /**
     * @return the name of the category, or null
     */
    public static String getName(String table, long serial) {
        return new Category(table, serial).name();
    }

    /**
     * The list of the children of a category (-1 for the root categories) in the columns of the
     * category lists: _id, number of linked objects, name, picture_url, sort order, children (0),
     * left image (''); "All" first when asked.
     *
     * @param linkTable  the table linking objects to categories
     * @param linkColumn its column holding the category serial
     */
    static SqlCursorLoader categoriesCursorLoader(Context context, String table, String linkTable, String linkColumn,
                                                  long parentSerial, boolean addAll, String extraWhere,
                                                  String... extraArgs) {
        SqlQuery query = new SqlQuery();
        if (addAll) {
            // The "All" row counts every link row, and its sort value -1 puts it before categories
            // whose sort_order is 0 or more; its name argument is appended first because its ?
            // comes first.
            query.sqlAppend("SELECT -1 AS _id, (SELECT COUNT(*) FROM " + linkTable + ") AS num, ? AS name, '', -1, 0, ''"
                    + " UNION");
            query.sqlArgsAppend(context.getString(R.string.all));
        }
        // The LEFT JOIN keeps categories with no links, which COUNT of the link column reports as
        // 0.
        query.sqlAppend("SELECT cat.serial AS _id, COUNT(links." + linkColumn + ") AS num, cat.name, cat.picture_url,"
                + " IFNULL(cat.sort_order, 0), 0, '' FROM " + table + " AS cat"
                + " LEFT JOIN " + linkTable + " AS links ON links." + linkColumn + " = cat.serial WHERE");
        if (parentSerial == -1) {
            // -1 asks for the roots, where both NULL and 0 mean no parent.
            query.sqlAppend("(cat.parent_ref IS NULL OR cat.parent_ref = 0)");
        } else {
            query.sqlAppend("cat.parent_ref = ?");
            query.sqlArgsAppend(Long.toString(parentSerial));
        }
        // extraWhere follows the parent test directly, so it must begin with a connective such as
        // AND; its arguments are appended last, after every other ?. ORDER BY 5, 3 sorts by sort
        // order, then name.
        query.sqlAppend((extraWhere == null ? "" : extraWhere) + " GROUP BY cat.serial ORDER BY 5 ASC, 3 ASC");
        for (String arg : extraArgs) {
            query.sqlArgsAppend(arg);
        }
        return new SqlCursorLoader(context, query);
    }
}
