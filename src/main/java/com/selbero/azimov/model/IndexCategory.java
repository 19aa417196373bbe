package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqliteDB;

/**
 * An index (speaker, sponsor) category: table event_type_category, linked to indexes through
 * event_type_event_type_category_links.
 */
public class IndexCategory extends Category {

    public static final String TABLE_NAME = "event_type_category";

    public IndexCategory(long serial) {
        super(TABLE_NAME, serial);
    }

    /**
     * @return true when there is at least one index category
     */
    public static boolean hasCategory() {
        return db_int("SELECT COUNT(*) FROM " + TABLE_NAME, 0) > 0;
    }

    /**
     * @return the children of the category (-1 for the roots) in the category list columns
     * (_id, number of indexes, name, picture_url, ...), the table aliased "cat" for extraWhere;
     * "All" first when addAll; only the categories of the top filter unless it is -1.
     */
    public static SqlCursorLoader getAllIndexCategoriesCursorLoader(Context context, int topFilter, long categorySerial,
                                                                    boolean addAll, String extraWhere) {
        String[] extraArgs = {};
        // The top filter applies only when this database's category table has a top_filter_ref
        // column; otherwise all categories are listed.
        if (topFilter != -1 && SqliteDB.fieldExists(context, TABLE_NAME, "top_filter_ref")) {
            // A null extraWhere counts as empty. The only argument passed is the top filter, so
            // extraWhere must carry no placeholder of its own.
            extraWhere = (extraWhere == null ? "" : extraWhere) + " AND cat.top_filter_ref = ?";
            extraArgs = new String[]{Integer.toString(topFilter)};
        }
        return categoriesCursorLoader(context, TABLE_NAME, "event_type_event_type_category_links",
                "event_type_category", categorySerial, addAll, extraWhere, extraArgs);
    }
}
