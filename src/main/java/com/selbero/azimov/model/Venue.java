package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

/**
 * A place: a row of the table "venue", with its coordinates and the map region it is drawn on.
 */
public class Venue extends DataObject {

    public static final String TABLE_NAME = "venue";

    private static final RowQuery HYDRATION_QUERY = new RowQuery(
            "SELECT name, subtitle, picture_url, latitude, longitude, map_region_ref FROM venue WHERE serial = ?1") {
        @Override
        protected String signature(DataObject obj) {
            return "hydrate( " + obj.serial() + " )";
        }

        @Override
        protected void onRow(DataObject obj, Cursor c) {
            Venue v = (Venue) obj;
            v.mName = SqliteDB.string(c, 0, null);
            v.mSubtitle = SqliteDB.string(c, 1, null);
            v.mPicture_url = SqliteDB.string(c, 2, null);
            // Both coordinates are needed; if either is NULL the venue has no position.
            v.mLatLng = c.isNull(3) || c.isNull(4) ? null : new LatLng(c.getDouble(3), c.getDouble(4));
            v.mMapRegionRef = c.getLong(5);
        }
    };

    private LatLng mLatLng;
    private long mMapRegionRef;

    public Venue(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    @Override
    public String[] getCategoryLinks() {
        return new String[]{"venue_venue_category_links", "venue", "venue_category", "venue_category"};
    }

    @Override
    public int moveToNextStatus(Context context, int current) {
        return VenueFavorites.moveToNextStatus(context, this, current);
    }

    /**
     * @return the position of the venue, null when it has no coordinates
     */
    public LatLng latLng() {
        hydrate();
        return mLatLng;
    }

    /**
     * @return the serial of the map region the venue is on, 0 when none
     */
    public long mapRegionRef() {
        hydrate();
        return mMapRegionRef;
    }

    /**
     * @return the serial of the event running now at this venue or at one of its sub-venues, -1
     * when none
     */
    public long getCurrentEventSerial() {
        // ?1 binds the venue both as itself and as a main venue, so events at sub-venues count.
        // The start is inclusive and the stop exclusive, compared with SQLite's UTC 'now'. When
        // events overlap, the earliest start wins, and -1 comes back when none is running.
        Double serial = db_double("SELECT event.serial FROM event JOIN venue ON event.venue = venue.serial"
                + " WHERE (venue.serial = ?1 OR venue.venue_main_ref = ?1)"
                + " AND datetime(event.time_start) <= datetime('now') AND datetime(event.time_stop) > datetime('now')"
                + " ORDER BY event.time_start LIMIT 1", -1, uid());
        return serial.longValue();
    }

    /**
     * @return true when the deep map is on and the venue has a place in it (geo_mapping)
     */
    public boolean isRegionInDeepMap() {
        // tableExists is checked before the count, so a content database without geo_mapping
        // yields false instead of an SQL error.
        return DeepMapSettings.getInstance().isEnabled()
                && SqliteDB.tableExists(Database.getDB(), "geo_mapping")
                && db_int("SELECT COUNT(*) FROM geo_mapping WHERE venue = ?", 0, uid()) > 0;
    }

    /**
     * The pins of a map region: columns _id, name, subtitle, picture_url, latitude, longitude;
     * only venues with coordinates whose min_zoom (if set) the zoom reaches.
     *
     * @param categoriesCsv venue categories to keep, null or empty for all
     * @param orderBy       the sort order, null for by name
     */
    public static SqlCursorLoader placesCursorLoader(Context context, String categoriesCsv, long mapRegionSerial,
                                                     float zoom, String orderBy) {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT venue.serial AS _id, venue.name, venue.subtitle, venue.picture_url,"
                + " venue.latitude, venue.longitude FROM venue"
                + " WHERE venue.latitude IS NOT NULL AND venue.longitude IS NOT NULL"
                + " AND (venue.min_zoom IS NULL OR venue.min_zoom <= ?)");
        // Arguments bind in append order: zoom, then region, then the category values from
        // placeholders().
        query.sqlArgsAppend(Float.toString(zoom));
        // A serial of 0 or below shows every region.
        if (mapRegionSerial > 0) {
            query.sqlAppend("AND venue.map_region_ref = ?");
            query.sqlArgsAppend(Long.toString(mapRegionSerial));
        }
        if (categoriesCsv != null && !categoriesCsv.isEmpty()) {
            query.sqlAppend("AND venue.serial IN (SELECT venue FROM venue_venue_category_links WHERE venue_category IN ("
                    + placeholders(categoriesCsv, query) + "))");
        }
        // orderBy is inserted as SQL text, not bound, so it must be an ORDER BY expression such as
        // "venue.name DESC".
        query.sqlAppend("ORDER BY " + (orderBy == null ? "venue.name" : orderBy));
        return new SqlCursorLoader(context, query);
    }

    /**
     * Binds each value of the CSV and returns the matching "?,?" list.
     */
    public static String placeholders(String csv, SqlQuery query) {
        StringBuilder marks = new StringBuilder();
        // For example, "3, 7" gives "?,?" and binds "3" and "7". "3,,7" also binds "", while
        // trailing commas are dropped by split.
        for (String value : csv.split(",")) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            query.sqlArgsAppend(value.trim());
        }
        return marks.toString();
    }
}
