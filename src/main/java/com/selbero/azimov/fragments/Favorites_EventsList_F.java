package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.FavoriteStatusChange;
import com.selbero.azimov.pojo.OnEventCalendarChanged;
import com.selbero.azimov.pojo.OnEventReminderChanged;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.SqlCursorLoader;

public class Favorites_EventsList_F extends Favorites_List_F {

    // Whether to scroll to the current time once the list has loaded.
    protected boolean mScrollToCurrentHour = true;

    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged notification) {
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onStatusChange(FavoriteStatusChange notification) {
        refreshListAfterFavoriteChanged();
    }

    @Subscribe
    public void onReminderChange(OnEventReminderChanged notification) {
        refreshListAfterFavoriteChanged();
    }

    @Subscribe
    public void onCalendarChange(OnEventCalendarChanged notification) {
        refreshListAfterFavoriteChanged();
    }

    @Override
    protected void refreshListAfterFavoriteChanged() {
        // Refreshes after favorite, reminder or calendar changes keep the user's scroll position
        // instead of jumping to the current time.
        mScrollToCurrentHour = false;
        super.refreshListAfterFavoriteChanged();
    }

    /**
     * We don't want any dividers between the items here as we are doing them
     * our own way..
     */
    @Override
    protected void initListView() {
        super.initListView();
        getListView().setDividerHeight(0);
    }

    @Override
    public void initDataset() {
        super.initDataset();
        initGA();
        initHeader(mMergeAdapter);

        // Initialize the event adapter
        mAdapter = FavoritesEventsAdapter.newInstance(this, null, mOnItemClickListener, mGAPageUri);
        ((FavoritesEventsAdapter) mAdapter).setShowReminders();
        ((FavoritesEventsAdapter) mAdapter).setShowDaySectionHeader(true);
        mMergeAdapter.addAdapter(mAdapter);

        // The list stays hidden until onLoadFinished shows it.
        setListShown(false);
        launchLoader();
    }

    /**
     * Initialize header view for the event adapter.
     */
    protected void initHeader(MergeAdapter mergeAdapter) {
        // Override to add header...
    }

    /**
     * Create cursor loader.
     * 
     * @return SqlCursorLoader
     */
    @Override
    protected SqlCursorLoader getCursorLoader() {
        // Get the types of events we are collecting
        String[] types = getArguments().getStringArray("type");

        return EventFavorites.getEventsOrderForTypeByDateCursorLoader(getActivity(), types);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);

        if (mScrollToCurrentHour) {
            // Select the position based on the event position
            setSelection(Event.getPositionOfCurrentTime(data)
                    + (getListView().getAdapter().getCount() - mAdapter.getCount()));
        } else {
            // The flag is reset so the next load, unless again triggered by a change, scrolls to
            // the current hour.
            mScrollToCurrentHour = true;
        }

        // animate list showing after a transition animation has ended
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        super.onLoadFinished(loader, data);
    }

    protected View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final long serial = EventAdapter.getEventSerialFromViewTag(v);

            // Only positive serials open details; rows without an event serial are ignored.
            if (serial > 0L) {
                // save the list scroll position
                mCurCheckPosition = getListView().getPositionForView(v);
                // Header views are subtracted so the saved position indexes the adapter data.
                mCurCheckPosition -= getListView().getHeaderViewsCount();

                new Event(serial).openDetails();
            }
        }
    };

    @Override
    public CharSequence getTitle() {
        return "";
    }

}
