/*
 * Holds the schedule's filter state in memory and mirrors it to stored preferences through the
 * model helpers, so a new instance starts from the last saved choices. The constructor loads every
 * field from those helpers. Each setter writes its field and then persists the value, except
 * setTopFilterId, which persists only when asked to. getQuery turns the current state into an
 * EventsQueryBuilder for a base time by deriving a UTC window from the start and end hours. All
 * reads and writes go through Controller.getContext(), so that context must be available whenever
 * an instance is built or changed.
 */
package com.selbero.azimov.otto;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Price;
import com.selbero.azimov.model.Proximity;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.Log;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Filters for the schedule view.
 *
 */
public class ScheduleFilters implements Serializable {

    /**
     * Category filter.
     */
    private Set<Long> mCategoryFilters = new HashSet<Long>();

    /**
     * ID of selected Top filter.
     */
    public int mTopFilterId;

    /**
     * Distance limit in kilometres; -1 means no limit, which is the value clear sets and
     * isDefaultFilter expects.
     */
    public int mDistanceFilterKm;

    /**
     * Start and end hours are added as hour offsets to the base time in getQuery; an end hour not
     * greater than the start hour makes the window run into the next day.
     */
    public int mStartHour24;
    public int mEndHour24;

    /**
     * Price filter, -1 when unset.
     */
    private int mPriceSwitch = -1;

    /**
     * Create a new filter state from the shared and saved preferences.
     */
    public ScheduleFilters() {
        // Every field is overwritten here, so the field initializers only matter until this call
        // returns.
        loadFromPrefs();
    }

    /**
     * Load the filters from the preferences.
     */
    protected void loadFromPrefs() {
        final Context context = Controller.getContext();
        mTopFilterId = TopFilter.getSelected(context);
        mDistanceFilterKm = Proximity.getSelected(context);
        mStartHour24 = TimeFilter.getStartTime(context);
        mEndHour24 = TimeFilter.getEndTime(context);
        // The set returned by EventCategory replaces the HashSet created by the field initializer.
        mCategoryFilters = EventCategory.getSelected(context);
        mPriceSwitch = Price.getSelected(context);
        mFilterByFriends = ShareMySchedule.isFilterOn(context);
    }

    /**
     * Resets each filter to the values isDefaultFilter compares against, and persists each one
     * through its setter.
     */
    public void clear() {
        final Context context = Controller.getContext();
        // Passes true so the cleared top filter is saved as well, not only changed in memory.
        setTopFilterId(-1, true);
        setDistanceFilterKm(-1);
        setStartHour24(TimeFilter.getDefaultStartTime(context));
        setEndHour24(TimeFilter.getDefaultEndTime(context));
        setPriceSwitch(-1);
        clearCategoryFilter();
        setFilterByFriends(false);
    }

    public int getTopFilterId() {
        return mTopFilterId;
    }

    /**
     * With updatePreferences false only this object changes, so the next instance built will load
     * the previously saved value.
     */
    public void setTopFilterId(int filterSerial, boolean updatePreferences) {
        mTopFilterId = filterSerial;

        if (updatePreferences) {
            final Context context = Controller.getContext();
            TopFilter.select(context, mTopFilterId);
        }
    }

    public int getDistanceFilterKm() {
        return mDistanceFilterKm;
    }

    public void setDistanceFilterKm(int distanceKm) {
        mDistanceFilterKm = distanceKm;

        final Context context = Controller.getContext();
        Proximity.select(context, mDistanceFilterKm);
    }

    /**
     * Return true if this represents the default filter.
     */
    public boolean isDefaultFilter() {
        final Context context = Controller.getContext();

        // The default hours are fetched now rather than cached, so a change to the configured
        // defaults changes the result.
        return mTopFilterId == -1 && mDistanceFilterKm == -1
                && mStartHour24 == TimeFilter.getDefaultStartTime(context)
                && mEndHour24 == TimeFilter.getDefaultEndTime(context) && mCategoryFilters.isEmpty()
                && mPriceSwitch == -1 && !mFilterByFriends;
    }

    /**
     * Returns the category filter.
     */
    public Set<Long> getCategoryFilters() {
        // Returns the field itself, not a copy, so changes made through it are not persisted until
        // another category method calls saveCategoryFilters.
        return mCategoryFilters;
    }

    /**
     * Add a category filter.
     */
    public void addCategoryFilter(long categoryFilterId) {
        mCategoryFilters.add(categoryFilterId);
        saveCategoryFilters();
    }


    public void removeCategoryFilters(Set<Long> ids) {
        mCategoryFilters.removeAll(ids);
        saveCategoryFilters();
    }


    public void addCategoryFilters(Set<Long> ids) {
        mCategoryFilters.addAll(ids);
        saveCategoryFilters();
    }


    /**
     * Because containsAll is used, an empty ids set always yields true.
     */
    public boolean hasCategoryFilters(Set<Long> ids) {
        return mCategoryFilters.containsAll(ids);
    }


    /**
     * Remove a category filter.
     */
    public void removeCategoryFilter(long categoryFilterId) {
        // The long argument is autoboxed to Long, which matches the element type of the set.
        mCategoryFilters.remove(categoryFilterId);
        saveCategoryFilters();
    }

    /**
     * Writes the whole current set on each change rather than the single difference.
     */
    protected void saveCategoryFilters() {
        EventCategory.setSelected(Controller.getContext(), mCategoryFilters);
    }

    /**
     * Clear all the category filters.
     */
    public void clearCategoryFilter() {
        mCategoryFilters.clear();
        // Clearing goes through clearSelection rather than saving an empty set.
        EventCategory.clearSelection(Controller.getContext());
    }

    public void setStartHour24(int hour) {
        mStartHour24 = hour;
        TimeFilter.setStartTime(Controller.getContext(), hour);
    }

    public int getStartHour24() {
        return mStartHour24;
    }

    public void setEndHour24(int hour) {
        mEndHour24 = hour;
        TimeFilter.setEndTime(Controller.getContext(), hour);
    }

    public int getEndHour24() {
        return mEndHour24;
    }

    public void setPriceSwitch(int value) {
        mPriceSwitch = value;
        Price.select(Controller.getContext(), value);
    }

    public int getPriceSwitch() {
        return mPriceSwitch;
    }

    public void toggleFilterByFriends() {
        setFilterByFriends(!mFilterByFriends);
    }

    public void setFilterByFriends(boolean filterByFriends) {
        mFilterByFriends = filterByFriends;
        ShareMySchedule.setFilter(Controller.getContext(), filterByFriends);
    }

    public boolean isFilterByFriends() {
        return mFilterByFriends;
    }

    /**
     * Defaults to false until loadFromPrefs reads the stored value.
     */
    private boolean mFilterByFriends;

    /**
     * Example with bdt at midnight UTC: start 9 and end 17 give a window from 09:00 to 17:59 on
     * the same day; start 20 and end 2 give 20:00 to 02:59 on the next day; equal hours such as 0
     * and 0 give midnight to 00:59 on the next day.
     */
    public EventsQueryBuilder getQuery(long bdt) {

        // Build times based on start/end times of filter
        Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        fromCal.setTimeInMillis(bdt);

        // The clone starts the end calendar at the same instant and time zone as the start before
        // either is shifted.
        Calendar toCal = (Calendar) fromCal.clone();
        if (mEndHour24 <= mStartHour24) {
            toCal.add(Calendar.DATE, 1);
        }
        fromCal.add(Calendar.HOUR, mStartHour24);
        toCal.add(Calendar.HOUR, mEndHour24);
        // The extra 59 minutes makes the end hour inclusive up to its last minute.
        toCal.add(Calendar.MINUTE, 59);

        String defaultSortOrder = "event.time_start, event.name";
        String sortOrder = Settings.getString("CONFIG_schedule_sort_order", defaultSortOrder);


        Log.d("TIMES FILTER", "START " + fromCal.getTime() + " END " + toCal.getTime());
        // A configured value of "0" is treated as no setting and replaced with the default order.
        if (sortOrder.equals("0")) {
            sortOrder = defaultSortOrder;
        }
        return EventsQueryBuilder.with(Controller.getContext())
                .withFrom(fromCal.getTime())
                .withTo(toCal.getTime())
                .withTopFilter(getTopFilterId())
                .withRadiusKm(getDistanceFilterKm())
                .withCategories(TextUtils.join(",", mCategoryFilters))
                .withPrice(getPriceSwitch())
                .withEventSerialsIn(getFriendsSerials())
                .withIsWhatson(true)
                .withOrderBy(sortOrder);
    }

    /**
     * When the friends filter is off, an empty array is passed instead of the shared schedule's
     * event serials.
     */
    private Long[] getFriendsSerials() {
        return mFilterByFriends ? ShareMySchedule.getInstance(Controller.getContext()).getAllEventSerials()
                : new Long[0];
    }
}
