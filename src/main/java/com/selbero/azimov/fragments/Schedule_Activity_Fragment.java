package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.pojo.FavoriteStatusChange;

import java.util.HashSet;
import java.util.Set;

/**
 * The events of one day of the schedule (argument KEY_DAY: midnight of the day, in ms), as the
 * saved schedule filters (top filter, time, categories...) narrow them.
 */
public class Schedule_Activity_Fragment extends DualPaneEventList_F {

    public static final String KEY_DAY = "day";

    /**
     * Holds the fragments that have a view: added in initDataset, removed in onDestroyView, so
     * updateSchedule never reaches one whose view is gone.
     */
    private static final Set<Schedule_Activity_Fragment> sShown = new HashSet<>();

    /**
     * Loads the schedule shown again, e.g. after the filters changed.
     */
    public static void updateSchedule() {
        // Each restart runs onCreateLoader again, which builds a new ScheduleFilters query.
        for (Schedule_Activity_Fragment fragment : sShown) {
            fragment.getLoaderManager().restartLoader(LOADER_ADAPTER, null, fragment);
        }
    }

    /**
     * @param day midnight of the day, in ms
     * @param args the arguments of the schedule, with its navigation
     */
    public static Schedule_Activity_Fragment newInstance(long day, Bundle args) {
        Schedule_Activity_Fragment fragment = new Schedule_Activity_Fragment();
        // A copy, so the shared schedule arguments keep no KEY_DAY and each day page carries its
        // own.
        Bundle dayArgs = args == null ? new Bundle() : new Bundle(args);
        dayArgs.putLong(KEY_DAY, day);
        fragment.setArguments(dayArgs);
        return fragment;
    }

    @Subscribe
    public void onFavoriteChanged(FavoriteStatusChange c) {
        // Only event favorites redraw the rows, from the cursor already loaded; nothing is queried
        // again.
        if (c.mDataObject != null && c.mDataObject.isType("event")) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initDataset() {
        super.initDataset();
        mAdapter = EventAdapter.newInstance(getActivity(), null, mOnItemClickListener, mGAPageUri);
        mMergeAdapter.addAdapter(mAdapter);
        sShown.add(this);
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public void onDestroyView() {
        sShown.remove(this);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // KEY_DAY is set by newInstance; a fragment made another way gets day 0 from getLong.
        return new ScheduleFilters().getQuery(getArguments().getLong(KEY_DAY)).getSqlCursorLoader();
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }
}
