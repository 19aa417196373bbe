/*
 * Wraps one row of event_type, keyed by serial, whose fields are loaded lazily: each accessor
 * calls hydrate() before reading, and do_hydrate runs HYDRATION_QUERY, which copies one row's
 * columns into the object. The static indexesCursorLoader instead builds a list query over the
 * same table, adding one clause per active filter and appending bound arguments in the same order
 * as their placeholders. Favorite status and the favorites-only filter both go through
 * IndexFavorites.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

/**
 * A speaker, sponsor or other listed person or company: a row of the table "event_type".
 */
public class Index extends DataObject {

    public static final String TABLE_NAME = "event_type";

    /** The columns of the index lists, on the table event_type. */
    public static final Projection PROJECTION_INDEX = new Projection(
            "event_type.serial AS _id",
            "event_type.name",
            "event_type.subtitle",
            "event_type.picture_url",
            "event_type.name_last",
            "event_type.details_display_type");

    /**
     * Column order here must match the positions onRow reads: name is 0, venue 4,
     * event_type_category_ref 5 and top_filter_ref 6.
     */
    private static final RowQuery HYDRATION_QUERY = new RowQuery(
            "SELECT name, subtitle, picture_url, picture_big_url, venue, event_type_category_ref, top_filter_ref"
                    + " FROM event_type WHERE serial = ?1") {
        @Override
        protected String signature(DataObject obj) {
            return "hydrate( " + obj.serial() + " )";
        }

        @Override
        protected void onRow(DataObject obj, Cursor c) {
            Index i = (Index) obj;
            i.mName = SqliteDB.string(c, 0, null);
            i.mSubtitle = SqliteDB.string(c, 1, null);
            i.mPicture_url = SqliteDB.string(c, 2, null);
            i.mPicture_big_url = SqliteDB.string(c, 3, null);
            // Reference columns are read with plain getLong and no fallback, unlike the text
            // columns read through SqliteDB.string with a null default.
            i.mVenue = c.getLong(4);
            i.mCategoryRef = c.getLong(5);
            i.mTopFilterRef = c.getLong(6);
        }
    };

    private long mVenue;
    private long mCategoryRef;
    private long mTopFilterRef;

    public Index(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getNavPath() {
        return "/index";
    }

    @Override
    protected void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    @Override
    public String[] getCategoryLinks() {
        return new String[]{"event_type_event_type_category_links", "event_type", "event_type_category",
                "event_type_category"};
    }

    @Override
    public int moveToNextStatus(Context context, int current) {
        // Status cycling goes to IndexFavorites, the same class whose active serial CSV filters
        // the favorites-only list below.
        return IndexFavorites.moveToNextStatus(context, this, current);
    }

    /**
     * @return the serial of the index's venue (a booth, a stand), 0 when none
     */
    public long venue() {
        hydrate();
        return mVenue;
    }

    /**
     * @return the same as venue()
     */
    public long venueRef() {
        return venue();
    }

    public long event_type_category_ref() {
        hydrate();
        return mCategoryRef;
    }

    public long top_filter_ref() {
        hydrate();
        return mTopFilterRef;
    }

    /**
     * The indexes of a category (-1 for all) in the PROJECTION_INDEX columns.
     *
     * @param topFilterSerial -1 for all
     * @param favoritesOnly   true to keep the user's favorite indexes only
     * @param orderBy         up to three sort terms, null ones skipped
     */
    public static SqlCursorLoader indexesCursorLoader(Context context, int categorySerial, int topFilterSerial,
                                                      boolean favoritesOnly, String orderBy1, String orderBy2,
                                                      String orderBy3) {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT " + PROJECTION_INDEX.columnsSql() + " FROM event_type WHERE 1");
        // -1 skips the filter; otherwise the index must appear in the link table with that
        // category, e.g. categorySerial 7 adds one clause and the argument "7".
        if (categorySerial != -1) {
            query.sqlAppend("AND event_type.serial IN (SELECT event_type FROM event_type_event_type_category_links"
                    + " WHERE event_type_category = ?)");
            query.sqlArgsAppend(Integer.toString(categorySerial));
        }
        if (topFilterSerial != -1) {
            query.sqlAppend("AND event_type.top_filter_ref = ?");
            query.sqlArgsAppend(Integer.toString(topFilterSerial));
        }
        if (favoritesOnly) {
            String csv = IndexFavorites.getActiveIndexesSerialCSV();
            // An empty CSV still appends the clause as IN (), which SQLite accepts and matches no
            // row, so having no favorites gives an empty list rather than every index.
            query.sqlAppend("AND event_type.serial IN (" + (csv.isEmpty() ? "" : Venue.placeholders(csv, query)) + ")");
        }
        StringBuilder order = new StringBuilder();
        for (String term : new String[]{orderBy1, orderBy2, orderBy3}) {
            if (term != null && !term.isEmpty()) {
                // The first kept term opens with ORDER BY and later ones with a comma, each
                // prefixed by event_type.; e.g. "name", null, "subtitle" gives ORDER BY
                // event_type.name, event_type.subtitle.
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append("event_type.").append(term);
            }
        }
        // With no kept term this appends an empty string and the rows come back in SQLite's
        // unspecified order.
        query.sqlAppend(order.toString());
        return new SqlCursorLoader(context, query);
    }
}
