/*
 * Data object for one row of event_category, hydrated with name, picture URL and top filter
 * reference through a shared row query. Static helpers keep the selected category serials per top
 * filter in Prefs as a comma-joined string under PREF_NAME plus the top filter serial. select,
 * deselect and toggleSelected read the whole set for the currently selected top filter and write
 * it back. Other helpers build the SQL behind the cursor loaders that list a parent's child
 * categories, optionally with an "all" row. The rest are plain cursor queries.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class EventCategory extends Category {
    public static final String TABLE_NAME = "event_category";
    public static final String TYPE = "event_categories";
    public static final String KEY_SERIAL = "eventCategorySerial";
    public static final String PREF_NAME = "com.selbero.azimov.model.EventCategory.SELECTED";

    private static final String TAG = "EventCategory";

    /**
     * The column order must match the indexes read in onRow; a missing picture_url becomes null
     * through SqliteDB.string.
     */
    final static RowQuery HYDRATE_QUERY =
            new RowQuery("SELECT name, picture_url, top_filter_ref FROM event_category WHERE serial = ?1") {
                @Override
                protected String signature(final DataObject obj) {
                    return "hydrate( " + obj.serial() + " )";
                }

                @Override
                protected void onRow(DataObject obj, Cursor c)
                        throws SQLException {
                    final EventCategory event_category = (EventCategory) obj;
                    event_category.mName = c.getString(0);
                    event_category.mPicture_url = SqliteDB.string(c, 1, null);
                    event_category.top_filter_ref_ = c.getInt(2);
                }
            };

    /**
     * Set only by hydration; read it through top_filter_ref(), which hydrates first.
     */
    private int top_filter_ref_;

    public EventCategory( long serial )
    {
        super( TABLE_NAME, serial );
    }

    // ******************************** PUBLIC STATIC METHODS *********************************** //	
    public static long getParentSerial( long serial )
    {
        return Category.getParentSerial( TABLE_NAME, serial );
    }

    /**
     * Returns the new state: true when the category is now selected.
     */
    public static boolean toggleSelected( Context ctx, int serial )
    {
        boolean result;
        if ( EventCategory.isSelected( ctx, serial ) )
        {
            EventCategory.deselect( ctx, serial );
            result = false;
        }
        else
        {
            EventCategory.select( ctx, serial );
            result = true;
        }

        return result;
    }

    /**
     * Removes the saved selection for every serial returned by
     * TopFilter.getTopFilterSerials(true), not only the current top filter.
     */
    public static void clearSelection( Context ctx )
    {
        for ( int topFilterSerial : TopFilter.getTopFilterSerials( true ) )
        {
            Prefs.getInstance().remove( getPrefNameKeyForTopFilterSerial( topFilterSerial ) );
        }
    }

    public static void setSelected( Context ctx, Set<Long> serialsArr )
    {
        // For example {3, 7} is stored as "3,7"; HashSet iteration order decides the order in the
        // string.
        final String serials = TextUtils.join( ",", serialsArr );
        Prefs.getInstance().put( EventCategory.getPrefNameKey( ctx ), serials );
    }

    public static String getPrefNameKey( Context ctx )
    {
        return getPrefNameKeyForTopFilterSerial( TopFilter.getSelected( ctx ) );
    }

    public static String getPrefNameKeyForTopFilterSerial( int topFilterSerial )
    {
        // For example top filter 5 gives PREF_NAME followed by "5".
        return EventCategory.PREF_NAME + topFilterSerial;
    }

    public static void select( Context ctx, long categorySerial )
    {
        final Set<Long> selected = EventCategory.getSelected( ctx );
        // Writes back only when the set actually changes.
        if ( !selected.contains( categorySerial ) )
        {
            selected.add( categorySerial );
            EventCategory.setSelected( ctx, selected );
        }
    }

    public static void deselect( Context ctx, long categorySerial )
    {
        Set<Long> selected = EventCategory.getSelected( ctx );
        if ( selected.contains( categorySerial ) )
        {
            selected.remove( categorySerial );
            EventCategory.setSelected( ctx, selected );
        }
    }

    /**
     * An empty stored string means nothing is selected; Long.valueOf throws NumberFormatException
     * for any piece that is not a number.
     */
    public static Set<Long> getSelected( Context ctx )
    {
        final Set<Long> selected = new HashSet<Long>();
        String serials = Prefs.getInstance().get( EventCategory.getPrefNameKey( ctx ), "" );
        if ( serials.length() > 0 )
        {
            final String[] serialsArr = serials.split( "," );
            for ( String serial : serialsArr )
            {
                selected.add( Long.valueOf( serial ) );
            }
        }

        return selected;
    }

    public static boolean isSelected( Context ctx, long categorySerial )
    {
        final Set<Long> selected = EventCategory.getSelected( ctx );
        return selected.contains( categorySerial );
    }

    /**
     * Hydrate the item
     */
    @Override
    final protected void do_hydrate() {
        HYDRATE_QUERY.run(this);
    }

    public static String getName( long serial )
    {
        return Category.getName( TABLE_NAME, serial );
    }

    public static boolean isEmpty( Context context ) {
        // The count runs inside the runnable handed to PrefsCache, under the key
        // "EventCategoryisEmpty"; a count of zero means the table has no rows.
        return PrefsCache.getBoolean( context, "EventCategoryisEmpty", new PrefsCache.BooleanRunnable()
        {
            @Override
            public boolean run()
            {
                final double count = DataObject.db_double( "SELECT COUNT(*) FROM event_category", 0.0 );
                return ( count == 0 );
            }
        } );
    }

    public final int top_filter_ref() {
        hydrate();

        return top_filter_ref_;
    }

    public String description()
    {
        return getString( "description" );
    }

    @Override
    public String picture_url()
    {
        return getString( "picture_url" );
    }

    public String backgroundColor()
    {
        return getString( "background_color" );
    }

    public String textColor()
    {
        return getString( "text_color" );
    }

    /**
     * Favorites are not supported for categories: this returns false, and both setters below do
     * nothing.
     */
    @Override
    public boolean isFavorite()
    {
        return false;
    }

    @Override
    public void removeFavorite( Context context )
    {
    }

    @Override
    public void setFavorite( Context context )
    {
    }

    /**
     * List variant: restricts to show_in_list only when that column exists, counts linked events,
     * and skips the child list.
     */
    public static SqlCursorLoader getEventCategoriesCursorLoaderForList( Context context, int topFilterSerial, long categorySerial,
                                                                         String categoriesSaved,
                                                                         boolean addAllOption,
                                                                         String extraJoin )
    {
        String extraWhere = "";

        if ( SqliteDB.fieldExists( Database.getDB( context ), TABLE_NAME, "show_in_list" ) )
        {
            extraWhere = (" AND cat.show_in_list = 1");
        }
        return eventCategoriesCursorLoader( context, topFilterSerial, categorySerial, categoriesSaved, addAllOption, extraWhere,
                extraJoin, false, true );
    }

    /**
     * Filter variant: restricts to show_in_filters only when that column exists, collects child
     * serials, skips event counts, and adds no extra join.
     */
    public static SqlCursorLoader getEventCategoriesCursorLoaderForFilter( Context context, int topFilterSerial, long categorySerial,
                                                                           String categoriesSaved,
                                                                           boolean addAllOption
                                                                         )
    {
        String extraWhere = "";

        if ( SqliteDB.fieldExists( Database.getDB( context ), TABLE_NAME, "show_in_filters" ) )
        {
            extraWhere = (" AND cat.show_in_filters = 1");
        }
        return eventCategoriesCursorLoader( context, topFilterSerial, categorySerial, categoriesSaved, addAllOption, extraWhere,
                null, true, false );
    }

    private static SqlCursorLoader eventCategoriesCursorLoader( Context context, int topFilterSerial, long categorySerial,
                                                                String categoriesSaved,
                                                                boolean addAllOption,
                                                                String extraWhere,
                                                                String extraJoin,
                                                                boolean getNbChildrenCount,
                                                                boolean getNbEvents )
    {
        final SqlQuery sqlQuery =
               eventCategoriesQuery( context, topFilterSerial, categorySerial,
                        categoriesSaved, addAllOption, extraWhere, extraJoin, getNbChildrenCount, getNbEvents );

        return new SqlCursorLoader( context, sqlQuery );
    }

    private static SqlQuery eventCategoriesQuery( Context context, int topFilterSerial, long categorySerial,
                                                  String categoriesSaved,
                                                  boolean addAllOption,
                                                  String extraWhere,
                                                  String extraJoin,
                                                  boolean getNbChildrenCount,
                                                  boolean getNbEvents )
    {

        // When the link table exists, a top filter is applied by joining on it; otherwise it is
        // applied through cat.top_filter_ref. -1 applies neither.
        boolean eventCategoryTopFilterLinksTableExists = SqliteDB.tableExists( Database.getDB( context ), "event_category_top_filter_links" );

        if ( topFilterSerial != - 1 && eventCategoryTopFilterLinksTableExists )
        {
            if ( extraJoin == null )
            {
                extraJoin = "";
            }
            extraJoin += " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial AND event_category_top_filter_links.top_filter = "
                    + topFilterSerial;
        }
        String topFilterWhere = "";
        if ( !eventCategoryTopFilterLinksTableExists && topFilterSerial != - 1 )
        {
            topFilterWhere = " AND (cat.top_filter_ref=" + topFilterSerial + ") ";
        }

        String categoryWhere = "";
        // -1 selects top-level categories, whose parent_ref is NULL or 0; any other value selects
        // that parent's direct children.
        if ( categorySerial == - 1L )
        {
            categoryWhere = " AND (cat.parent_ref IS NULL OR cat.parent_ref=0)";
        }
        else
        {
            categoryWhere = " AND cat.parent_ref=" + categorySerial;
        }

        // The "all" row supplies the same seven columns as the main query: _id -1, the total event
        // count, the localized name, and placeholders. Its sort value of -1 puts it ahead of
        // categories whose sort order is 0 or more.
        String allOptionQuery = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '" + context.getString( R.string.all ) + "' as name, '', -1, 0, ''";

        final String nbChildrenQuery;
        if (getNbChildrenCount) {
            nbChildrenQuery = "group_concat(child.serial) as children";
        } else {
            nbChildrenQuery = " 0";
        }

        // GROUP BY cat.serial collapses the rows from the joins so that count and group_concat are
        // per category. ORDER BY 5 refers to IFNULL(sort_order, 0), with the name breaking ties.
        final String query = "SELECT cat.serial AS _id,"
                + (getNbEvents ? " count(links.event) as num_events," : "0 as num_events,")
                + " cat.name,"
                + " cat.picture_url,"
                + " IFNULL(cat.sort_order, 0)," +
                nbChildrenQuery
                + (SqliteDB.fieldExists( context, "event_category", "left_image_url" ) ? " , cat.left_image_url" : ", ''"
        )
                + " FROM " + TABLE_NAME + " AS cat "
                + (getNbEvents ? " LEFT JOIN event_event_category_links AS links ON cat.serial = links.event_category " : "")
                + (getNbChildrenCount? " LEFT JOIN "+TABLE_NAME+" AS child ON child.parent_ref = cat.serial " : "")
                + ( extraJoin == null ? "" : extraJoin )
                + " WHERE 1 " + topFilterWhere + categoryWhere + extraWhere
                + " GROUP BY cat.serial"
                + " ORDER BY 5 ASC, cat.name ASC";

        final SqlQuery sqlQuery = new SqlQuery();

        if ( addAllOption )
        {
            // In SQLite the trailing ORDER BY applies to the whole UNION, so the "all" row is
            // sorted together with the categories.
            sqlQuery.sqlAppend( allOptionQuery + " UNION " + query );
        }
        else
        {
            sqlQuery.sqlAppend( query );
        }

        return sqlQuery;
    }

    public static Cursor eventCategoriesForSerials( String commaSeparatedSerials ) {
        SqliteDB db = Database.getDB();

        // The serials are placed into the IN list as given, for example "3,7"; rows come back
        // sorted by name.
        return db.query( "SELECT serial AS _id, name "
                + " FROM event_category WHERE serial in (" + commaSeparatedSerials + ") "
                + " ORDER BY name" );
    }

    /**
     * COUNT returns a single row, so the loop reads one value; any failure is logged and 0 is
     * returned.
     */
    public final int event_categories_types() {
        int res = 0;

        try {
            final Cursor c = Database.getDB().query(
                    "SELECT COUNT(event_type) FROM event_categories_types_link WHERE event_category = " + serial() );

            while (c.moveToNext()) {
                res = c.getInt(0);
            }
            c.close();

        } catch (Throwable t) {
            Log.e("EventCategory.event_categories_types( " + serial() + " )", t.toString());
        }

        return res;
    }

    /**
     * Returns null on failure, and the caller closes the cursor. DISTINCT applies to all three
     * columns, so a top_category whose categories have different top_filter_ref values appears
     * once per value.
     */
    public final Cursor event_categories_top() {
        Cursor ret = null;

        try {
            ret = Database.getDB().query(
                    "SELECT DISTINCT(ec.top_category), (SELECT COUNT(ecc.serial) FROM event_category ecc WHERE ec.top_category=ecc.top_category) AS count, top_filter_ref FROM event_category AS ec ORDER BY 1" );
        } catch (Throwable t) {
            Log.e("EventCategory.event_categories_top()", t.toString());
        }

        return ret;
    }

    public final Cursor event_categories_name( String top_category ) {
        Cursor ret = null;

        try {
            final SqlQuery sqlQuery = new SqlQuery();
            // LIKE with the bound argument matches ASCII case-insensitively in SQLite, and % or _
            // in top_category act as wildcards.
            sqlQuery.sqlAppend( "SELECT name, serial FROM event_category WHERE top_category LIKE ? ORDER BY 1" );
            sqlQuery.sqlArgsAppend( top_category );
            ret = Database.getDB().query( sqlQuery );
        } catch (Throwable t) {
            Log.e("EventCategory.event_categories_name()", t.toString());
        }

        return ret;
    }

    public final Cursor event_categories_serial() {
        Cursor ret = null;

        try {
            // Returns null when the query fails; the caller closes the cursor.
            ret = Database.getDB().query( "SELECT serial FROM event_category" );
        } catch (Throwable t) {
            Log.e("EventCategory.event_categories_serial()", t.toString());
        }

        return ret;
    }

    @Override
    public String getTableName()
    {
        // Same value as TABLE_NAME.
        return "event_category";
    }
}
