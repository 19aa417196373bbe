package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;

/**
 * A list of events whose rows open the event's details (beside the list when the screen shows
 * two panels). Subclasses add their pieces to mMergeAdapter after initDataset, set mAdapter and
 * start loader 0 (LOADER_ADAPTER), whose
 * rows go to mAdapter; the list shows once the events have loaded.
 */
public abstract class DualPaneEventList_F extends AzimovList_F {

    protected MergeAdapter mMergeAdapter;

    /**
     * The event rows, filled by the loader
     */
    protected EventAdapter mAdapter;

    /**
     * Opens the details of the event of the row tapped
     */
    protected View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long serial = EventAdapter.getEventSerialFromViewTag(v);
            // Rows without an event serial (0 or less) open nothing.
            if (serial > 0) {
                new Event(serial).openDetails();
            }
        }
    };

    /**
     * Starts a new list; the list shows once loaded.
     */
    @Override
    public void initDataset() {
        mMergeAdapter = new MergeAdapter();
        // Before the view exists there is no list to hide.
        if (getView() != null) {
            setListShown(false);
        }
    }

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only loader 0 fills mAdapter. Results of other loaders still show the list and still go
        // on to super.
        if (mAdapter != null && loader.getId() == LOADER_ADAPTER) {
            mAdapter.swapCursor(cursor);
        }
        // the list takes the adapter once all its pieces are added
        if (getListAdapter() != mMergeAdapter) {
            setListAdapter(mMergeAdapter);
        }
        // The list fades in only while resumed; otherwise it appears without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null && loader.getId() == LOADER_ADAPTER) {
            mAdapter.swapCursor(null);
        }
    }
}
