/*
 * Lists every row of the attendee table, sorted by name without regard to case. initDataset sets
 * the adapter, hides the list and restarts the loader; onLoadFinished swaps in the cursor and
 * shows the list.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * The attendees of the event by name; a tap opens the attendee.
 */
public class AttendeeList_Activity_Fragment extends AzimovList_F {

    private AttendeeAdapter mAdapter;

    @Override
    protected void initDataset() {
        mAdapter = new AttendeeAdapter(getActivity());
        setListAdapter(mAdapter);
        setListShown(false);
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        SqlQuery query = new SqlQuery();
        // Serial is aliased to _id because cursor adapters need that column; COLLATE NOCASE sorts
        // "b" between "A" and "C" instead of after every uppercase name.
        query.sqlAppend("SELECT serial AS _id, name, subtitle, picture_url FROM attendee ORDER BY name COLLATE NOCASE");
        return new SqlCursorLoader(getApplicationContext(), query);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // Animates the list in only while the screen is resumed; before that it appears without
        // animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
