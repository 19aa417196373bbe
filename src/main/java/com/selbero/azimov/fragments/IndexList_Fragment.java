/*
 * Lists the indexes of one category, or of every category when the nav names none, through a
 * MergeAdapter: an optional section header with the category's name sits above an
 * IndexWithSubtitlesAdapter. initDataset reads the category serial, builds the adapters and
 * restarts the loader. onCreateLoader then reads that serial, so initDataset must run before it.
 * onLoadFinished hands the cursor to the adapter and reveals the list.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ViewUtil;

/**
 * The indexes (speakers, sponsors...) of the nav's category, all of them when it has none, under
 * the category's name.
 */
public class IndexList_Fragment extends AzimovList_F {

    private IndexWithSubtitlesAdapter mAdapter;

    /**
     * -1 stands for no category; it stays -1 when the nav has no category, and then no header is
     * added and -1 goes to the loader.
     */
    private long mCategorySerial = -1;

    @Override
    protected void initDataset() {
        Nav nav = getNavFromArgs();
        if (nav != null && !TextUtils.isEmpty(nav.getCategory())) {
            mCategorySerial = Long.parseLong(nav.getCategory());
        }
        MergeAdapter merge = new MergeAdapter();
        // The header goes in before the adapter so that it heads the merged list.
        if (mCategorySerial != -1) {
            merge.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(),
                    IndexCategory.getName(IndexCategory.TABLE_NAME, mCategorySerial)).getView());
        }
        mAdapter = new IndexWithSubtitlesAdapter(getActivity(), mGAPageUri);
        merge.addAdapter(mAdapter);
        setListAdapter(merge);
        // The list stays hidden until onLoadFinished shows it.
        setListShown(false);
        // restartLoader drops any earlier loader with this id, so a new run of initDataset queries
        // again with the current serial.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Nav nav = getNavFromArgs();
        // The serial is narrowed to an int, and -1 stays -1. The top filter is -1 without a nav.
        // Rows sort by sort_order, then last name, then name, ignoring case.
        return Index.indexesCursorLoader(getApplicationContext(), (int) mCategorySerial,
                nav == null ? -1 : nav.getTopFilter(), false, "sort_order", "name_last COLLATE NOCASE",
                "name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // The list animates in only when the fragment is resumed; before that it appears without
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
        // Drops the adapter's cursor so that it no longer reads one the loader is releasing.
        mAdapter.swapCursor(null);
    }
}
