package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * A list of the user's favorites that follows their changes. Subclasses add their pieces to
 * mMergeAdapter after initDataset, set mAdapter and call launchLoader.
 */
public abstract class Favorites_List_F extends AzimovList_F {

    protected MergeAdapter mMergeAdapter;

    /**
     * The rows, filled by the loader
     */
    protected CursorAdapter mAdapter;

    /**
     * The position of the row last opened
     */
    protected int mCurCheckPosition;

    /**
     * @return the loader of the favorites
     */
    protected abstract SqlCursorLoader getCursorLoader();

    /**
     * Starts a new list.
     */
    @Override
    public void initDataset() {
        mMergeAdapter = new MergeAdapter();
    }

    /**
     * Shows the list with all its pieces and loads the favorites.
     */
    protected void launchLoader() {
        // The list takes mMergeAdapter only if it does not hold it already, so launching again
        // does not set the adapter a second time.
        if (getListAdapter() != mMergeAdapter) {
            setListAdapter(mMergeAdapter);
        }
        // restartLoader, not initLoader, so every launch queries again instead of reusing the last
        // cursor.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    /**
     * Loads the favorites again after a change.
     */
    protected void refreshListAfterFavoriteChanged() {
        // getLoaderManager throws when the fragment is not attached, so a change heard then does
        // not reload.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
        }
    }

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Only LOADER_ADAPTER comes from the subclass; other ids go to super.
        return id == LOADER_ADAPTER ? getCursorLoader() : super.onCreateLoader(id, bundle);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor on reset, so it does not keep rows the loader no
        // longer backs.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }
}
