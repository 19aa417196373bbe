package com.selbero.azimov.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.selbero.azimov.enums.AccessEffect;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Date;

/**
 * Builds the query of an event list (the Event.getProjectionEvents columns) from the filters
 * set on it; a filter left unset does not narrow the list.
 */
public class EventsQueryBuilder {

    /**
     * Kilometres in one degree of latitude; a 10 km radius gives 10 / 111.2 ≈ 0.0899 degrees.
     */
    private static final double KM_PER_DEGREE = 111.2;

    private final Context mContext;
    private Date mFrom;
    private Date mTo;
    /**
     * -1 marks mTopFilter, mRadiusKm and mPrice as unset; any other value filters.
     */
    private int mTopFilter = -1;
    private int mRadiusKm = -1;
    private String mCategories;
    private int mPrice = -1;
    private Long[] mEventSerials;
    private boolean mIsWhatson;
    private boolean mOnlyBottom;
    private Event.TimeFrame mTimeFrame;
    private String mOrderBy = "event.time_start, event.name";

    private EventsQueryBuilder(Context context) {
        mContext = context;
    }

    /**
     * @return a builder with no filter
     */
    public static EventsQueryBuilder with(Context context) {
        return new EventsQueryBuilder(context);
    }

    /** Events starting at or after this time. */
    public EventsQueryBuilder withFrom(Date from) {
        mFrom = from;
        return this;
    }

    /** Events starting at or before this time. */
    public EventsQueryBuilder withTo(Date to) {
        mTo = to;
        return this;
    }

    /** Events of a top filter, -1 for all. */
    public EventsQueryBuilder withTopFilter(int topFilter) {
        mTopFilter = topFilter;
        return this;
    }

    /** Events whose venue is within this distance of the user's last known position, -1 for any. */
    public EventsQueryBuilder withRadiusKm(int km) {
        mRadiusKm = km;
        return this;
    }

    /** Events in any of these categories (CSV of serials), empty for all. */
    public EventsQueryBuilder withCategories(String csv) {
        mCategories = csv;
        return this;
    }

    /** Events of this price level (event.price), -1 for any. */
    public EventsQueryBuilder withPrice(int price) {
        mPrice = price;
        return this;
    }

    /** Only these events; empty or null for no limit. */
    public EventsQueryBuilder withEventSerialsIn(Long[] serials) {
        mEventSerials = serials;
        return this;
    }

    /** Only the events shown in "what's on" (event.show_whatson = 1). */
    public EventsQueryBuilder withIsWhatson(boolean whatson) {
        mIsWhatson = whatson;
        return this;
    }

    /** Only events that have no sub-events. */
    public EventsQueryBuilder withOnlyBottom(boolean onlyBottom) {
        mOnlyBottom = onlyBottom;
        return this;
    }

    /** Events running now, to come or over; null for all. */
    public EventsQueryBuilder withTimeFrame(Event.TimeFrame timeFrame) {
        mTimeFrame = timeFrame;
        return this;
    }

    /** The ORDER BY terms. */
    public EventsQueryBuilder withOrderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * @return the query; events hidden by an access restriction (Allowed) are left out
     */
    public SqlQuery getSqlQuery() {
        // Each argument is appended right after its SQL piece, so arguments stay in the order of
        // their placeholders; keep that pairing when adding or moving a filter.
        SqlQuery query = new SqlQuery();
        // "WHERE 1" is always true, so each optional filter below can begin with AND, whichever of
        // them are set.
        query.sqlAppend("SELECT " + Event.getProjectionEvents().columnsSql() + " FROM " + Event.FROM_EVENTS + " WHERE 1");
        if (mFrom != null) {
            // Both sides pass through datetime() so the stored time and the UTC argument compare
            // as normalized times, not as raw text.
            query.sqlAppend("AND datetime(event.time_start) >= datetime(?)");
            query.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(mFrom));
        }
        if (mTo != null) {
            query.sqlAppend("AND datetime(event.time_start) <= datetime(?)");
            query.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(mTo));
        }
        if (mTimeFrame != null) {
            switch (mTimeFrame) {
                case NOW:
                    // An event stopping exactly now counts as PAST, not NOW; one starting exactly
                    // now counts as NOW, not FUTURE. SQLite's datetime('now') is UTC.
                    query.sqlAppend("AND datetime(event.time_start) <= datetime('now') AND datetime(event.time_stop) > datetime('now')");
                    break;
                case FUTURE:
                    query.sqlAppend("AND datetime(event.time_start) > datetime('now')");
                    break;
                case PAST:
                    query.sqlAppend("AND datetime(event.time_stop) <= datetime('now')");
                    break;
            }
        }
        if (mTopFilter != -1) {
            query.sqlAppend("AND event.top_filter_ref = ?");
            query.sqlArgsAppend(Integer.toString(mTopFilter));
        }
        if (mCategories != null && !mCategories.isEmpty()) {
            query.sqlAppend("AND event.serial IN (SELECT event FROM event_event_category_links WHERE event_category IN ("
                    + Venue.placeholders(mCategories, query) + "))");
        }
        if (mPrice != -1) {
            query.sqlAppend("AND event.price = ?");
            query.sqlArgsAppend(Integer.toString(mPrice));
        }
        if (mEventSerials != null && mEventSerials.length > 0) {
            // The serials are joined into a CSV so they take the same placeholder path as the
            // categories.
            query.sqlAppend("AND event.serial IN (" + Venue.placeholders(TextUtils.join(",", mEventSerials), query) + ")");
        }
        if (mIsWhatson) {
            query.sqlAppend("AND event.show_whatson = 1");
        }
        if (mOnlyBottom) {
            query.sqlAppend("AND NOT EXISTS (SELECT 1 FROM event AS child WHERE child.parent_ref = event.serial)");
        }
        // The position is looked up only for a positive radius; with no known position or no
        // permission the distance filter is dropped, not the list.
        Location here = mRadiusKm > 0 ? lastKnownLocation() : null;
        if (here != null) {
            // A box, not a circle: its corners reach about 1.41 times the radius. A degree of
            // longitude shrinks with cos(latitude); at 60° a 10 km radius gives dLat ≈ 0.0899 and
            // dLng ≈ 0.180. The 0.01 floor keeps the division finite near the poles, capping dLng
            // at 100 × dLat.
            double dLat = mRadiusKm / KM_PER_DEGREE;
            double dLng = dLat / Math.max(0.01, Math.cos(Math.toRadians(here.getLatitude())));
            // A venue with a NULL latitude or longitude fails BETWEEN, so its events drop out
            // whenever this filter applies.
            query.sqlAppend("AND venue.latitude BETWEEN ? AND ? AND venue.longitude BETWEEN ? AND ?");
            query.sqlArgsAppend(Double.toString(here.getLatitude() - dLat));
            query.sqlArgsAppend(Double.toString(here.getLatitude() + dLat));
            query.sqlArgsAppend(Double.toString(here.getLongitude() - dLng));
            query.sqlArgsAppend(Double.toString(here.getLongitude() + dLng));
        }
        query.sqlAppend("AND event.serial NOT IN (SELECT id FROM Allowed WHERE type = 'event' AND allowed = "
                + AccessEffect.hidden.getColumnValue() + ")");
        // One row per event serial, whatever rows the FROM clause yields per event.
        query.sqlAppend("GROUP BY event.serial");
        // mOrderBy goes into the SQL text as given; null or empty leaves the order to SQLite.
        if (mOrderBy != null && !mOrderBy.isEmpty()) {
            query.sqlAppend("ORDER BY " + mOrderBy);
        }
        return query;
    }

    /**
     * @return a loader of the query
     */
    public SqlCursorLoader getSqlCursorLoader() {
        return new SqlCursorLoader(mContext, getSqlQuery());
    }

    /**
     * Newest cached fix among enabled providers, by fix time; no new fix is requested. Null when
     * no provider has one or location permission is missing.
     */
    private Location lastKnownLocation() {
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }
}
