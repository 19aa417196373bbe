package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Builds search queries and cursor loaders over the event, venue and event_type tables.
 */
public class Search {

    private static final String TAG = "Search";


    /**
     * Basic search function that will return all related events,indexes,locations
     *
     * @param query the subject of the query
     * @return the cursor
     */
    @Deprecated
    public static Cursor all(String query) {

        Cursor cursor;
        try {
            final String sql = "SELECT event.serial as _id, 3, 'event' FROM event WHERE event.name like ?1 UNION "
                    + "SELECT venue.serial as _id, 2, 'place' FROM venue WHERE venue.name like ?1  UNION SELECT "
                    + "event_type.serial as _id, 1, 'index'  " + "FROM event_type WHERE event_type.name like ?1  " +
                    "ORDER BY 2 DESC";
            // ?1 is bound once and reused by all three LIKE clauses. Rows are ranked by the type
            // column: events (3), then places (2), then indexes (1).
            cursor = Database.getDB().query(sql, new String[]{"%" + query + "%"});
        } catch (Throwable t) {
            Log.e("Search.all( " + query + " )", t.toString());
            cursor = null;
        }
        return cursor;
    }


    private static String selectionFromTopFilter(int topFilter) {

        // A topFilter of -1 means no filter, and then only one argument is bound.
        return topFilter == -1 ? "search LIKE $1" : "search LIKE $1 AND top_filter_ref = $2";
    }

    private static String[] selectionArgsFromTopFilter(String query, int topFilter) {

        return topFilter == -1 ? new String[]{"%" + query + "%"} : new String[]{"%" + query + "%",
                String.valueOf(
                        topFilter)};
    }

    /**
     * Get a new cursor loader that will return the search results for the given table. This function is helpful by
     * letting you update the initial select, the joins and where clause. Parameters ?1 to ?8 are reserved for the
     * query array
     * <ul>
     * <li>?1 query</li>
     * <li>?2 query + ' %'</li>
     * <li>?3 '% ' . query . ' %'</li>
     * <li>?4 '% ' . query</li>
     * <li>?5 query . '%'</li>
     * <li>?6 '%' . query</li>
     * <li>?7 '%' . query . '%'</li>
     * <li>?8 '%' . query . '%'</li>
     * </ul>
     *
     * @param table         the table to search
     * @param query         the search string. Can be null
     * @param extraSelect   the columns to be added to the select statement. Concatenated with ','
     * @param extraJoin     the extra joins that you need to have.
     * @param extraWhere    the extra where statements you might need to add. Use AND/OR keywords
     * @param extraGroupBy  the extra group by. Use just the columns
     * @return the cursor loader
     */
    private static SqlCursorLoader getLoader(Context context, String table, String query, String
            extraSelect, String extraJoin,
                                             String extraWhere, String extraGroupBy) {


        SqlCursorLoader ret;

        // An empty or null query gets a loader whose "0=1" selection returns no rows, so the
        // result set is empty rather than null.
        if (TextUtils.isEmpty(query)) {

            ret = new SqlCursorLoader(context, Database.getDB(context).getSQLiteDatabase(), table, new
                    String[]{"serial AS _id"}, "0=1", null, "name");
        } else {


            // Quotes are doubled because each term is put inside SQL string literals below.
            // Splitting on single spaces means double spaces produce empty terms.
            final String[] searchArray = query.replaceAll("'", "''").split(" ");

            String scoreSql = "";
            String orSql = "";

            // Per-term scoring is added only for multi-word queries. Terms of one character are
            // skipped. Each matching term adds 25 to the bonus and also widens the WHERE clause
            // with an OR.
            if (searchArray.length > 1) {
                for (String term : searchArray) {

                    if (term.length() > 1) {
                        // %S upper-cases the term. SQLite LIKE ignores case for ASCII, so the
                        // match is unaffected.
                        scoreSql += String.format("LIKE('%%%S%%',name) *25 + ", term);

                        orSql += String.format(" OR (name LIKE '%%%s%%')", term);

                    }
                }
            }


            // Extra select
            String select = "";
            if (!TextUtils.isEmpty(extraSelect)) {

                select += extraSelect + ",";
            }

            // Extra group by
            String groupBy = "";
            if (!TextUtils.isEmpty(extraGroupBy)) {
                groupBy += " GROUP BY " + extraGroupBy;
            }

            // Extra join
            extraJoin = TextUtils.isEmpty(extraJoin) ? "" : extraJoin;

            // Extra where
            extraWhere = TextUtils.isEmpty(extraWhere) ? "" : extraWhere;

            // Limit search set
            String searchResultsLimit = Settings.getString("CONFIG_search_results_limit", "30");


            // bonus weighs how the name matches. An exact match of the whole query scores 300, a
            // name starting with "query " scores 140, and so on down to 25 for a match anywhere.
            // Because the patterns overlap, an exact match also hits ?5, ?6 and ?7; for "expo" the
            // name "expo" scores 300+75+50+25=450. A match in the search column adds 50. Results
            // are sorted by bonus, then by name.
            final String sql = "SELECT " + " " + select + "bonus FROM (" + " SELECT *, " + "   LIKE(?1, name) * 300 +" +
                    "   LIKE(?2, name) * 140 +" + "   LIKE(?3, name) * 120 +" + "   LIKE(?4, name) * 80 +" + "   LIKE(?5, name) * 75 +" + "   LIKE(?6, name) * 50 +" + "   LIKE(?7, name) * 25 +" + "   LIKE(?8, IFNULL(search,'')) * 50 +" + scoreSql + " 0 AS bonus " + " FROM " + table + " "
                    + "WHERE " + "((name LIKE ?7)   " + " OR (search LIKE ?7) " + orSql + " ) ) as " + table + " " +
                    extraJoin + " WHERE 1 " + extraWhere + groupBy + " " + "ORDER BY bonus desc, " + table +
                    ".name asc LIMIT " + searchResultsLimit;


            // The eight arguments must stay in the order of ?1 to ?8 used in the SQL and listed in
            // the getLoader doc.
            ret = new SqlCursorLoader(
                    context,
                    Database.getDB(context).getSQLiteDatabase(), sql, new String[]{query, query + " %", "% " + query +
                    " %", "% " + query, query + "%", "%" + query, "%" + query + "%", "%" + query + "%"});

        }

        return ret;
    }

    /**
     * Get an events loader for search functionality
     *
     * @param context     The context
     * @param query       The search query
     * @param topFilter   The top filter
     * @param headerTitle The pinned header title
     * @return The cursor loader
     */
    public static SqlCursorLoader eventsLoader(final Context context, final String query, final int topFilter, final
    String headerTitle) {


        // Extra select

        String select = Event.getProjectionEvents().columnsSql();
        // Extra group by
        String groupBy = "event.serial";
        // Extra join
        String join = "";
        join += " LEFT JOIN venue ON event.venue = venue.serial";
        join += " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";

        final boolean shouldSearchCategoryColor = Settings.getBoolean("CONFIG_enable_category_color_in_schedule",
                false);

        if (shouldSearchCategoryColor) {
            // This is an inner join, so when category colors are enabled, events with no top-level
            // category (parent_ref=0) drop out of the results.
            join += " JOIN event_event_category_links AS main_event_event_category_links ON " +
                    "main_event_event_category_links.event = event.serial JOIN event_category AS main_event_category " +
                    "ON main_event_category.serial = main_event_event_category_links.event_category AND " +
                    "main_event_category.parent_ref=0";
        }

        // Extra where
        String where = "";

        if (!TextUtils.isEmpty(headerTitle)) {
            join += " LEFT JOIN event_event_category_links ON event.serial=event_event_category_links.event";
            join += " LEFT JOIN event_category ON event_category.serial=event_event_category_links.event_category";

            // Quotes are doubled so the title can be used inside an SQL string literal
            final String escapedHeaderTitle = headerTitle.replace("'", "''");
            final String categoriesPinned = Settings.getString("SEMANTICS_search_event_header_M", "");
            // The pinned header also matches events with no category group, through IS NULL on the
            // left join. Other headers match their group name exactly.
            if (headerTitle.equals(categoriesPinned)) {
                where += " AND (event_event_category_links.group_name IS NULL";
                where += " OR event_event_category_links.group_name = '" + escapedHeaderTitle + "')";

            } else {
                // Display normal
                where += " AND event_event_category_links.group_name = '" + escapedHeaderTitle + "'";
            }
        }
        // Search filter add whatson
        if (Settings.getBoolean("CONFIG_search_filter_show_whatson", false)) {
            where += " AND event.show_whatson = 1";
        }

        // Grouping by event.serial collapses the duplicate rows that the category joins produce.
        return getLoader(context, "event", query, select, join, where, groupBy);
    }


    /**
     * Search Indexes without excluding any display types
     *
     * @param context     The context
     * @param query       The search query
     * @param topFilter   The top filter
     * @param headerTitle The pinned header title
     * @return Cursor loader
     */
    public static SqlCursorLoader indexesLoader(final Context context, final String query, final int topFilter,
                                                final String headerTitle) {

        // An empty exclusion array means no display-type filter is added.
        return indexesLoader(context, query, topFilter, headerTitle, new String[]{});
    }

    /**
     * Search indexes using a given query and header title
     *
     * @param context           The context
     * @param query             The search query
     * @param topFilter         The top filter
     * @param headerTitle       The pinned header title
     * @param excludedDetsTypes Exclude these display types
     * @return Cursor loader
     */
    public static SqlCursorLoader indexesLoader(final Context context, final String query, final int topFilter,
                                                final String headerTitle, String[] excludedDetsTypes) {

        // Extra select

        final String select = Index.PROJECTION_INDEX.columnsSql();
        // Extra join
        String join = Settings.getString("CONFIG_search_index_extra_join", "");
        // Extra where
        String where = Settings.getString("CONFIG_search_index_extra_where", "");
        // Extra group by
        final String group = "event_type.serial";

        join += " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type";
        join += " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category";

        // Add a pinned header support
        if (!TextUtils.isEmpty(headerTitle)) {

            // Quotes are doubled so the title can be used inside an SQL string literal
            final String escapedHeaderTitle = headerTitle.replace("'", "''");
            final String pinnedHeaderTitle = Settings.getString("SEMANTICS_search_index_header_M", "");

            if (headerTitle.equals(pinnedHeaderTitle)) {
                where += " AND (event_type_event_type_category_links.group_name IS NULL";
                where += " OR event_type_event_type_category_links.group_name = '" + escapedHeaderTitle + "')";
            } else {
                where += " AND event_type_event_type_category_links.group_name = '" + escapedHeaderTitle + "'";
            }
        }

        // The type values are joined into a quoted IN list as given, with no quote doubling.
        if (excludedDetsTypes.length > 0) {

            where += " AND event_type.details_display_type NOT IN ('" + TextUtils.join("','", excludedDetsTypes) + "')";
        }

        return getLoader(context, "event_type", query, select, join, where, group);
    }


    public static SqlCursorLoader venuesLoader(final Context context, String joinStr, String table_columns, String
            query) {

        String selectStr = "venue.serial as _id";

        if (!TextUtils.isEmpty(table_columns)) {
            selectStr += "," + table_columns;
        }

        // The venue search adds no where clause and no grouping.
        return getLoader(context, "venue", query, selectStr, joinStr, null, null);
    }
}
