/*
 * Lists venues by name, case-insensitively, either all of them or only those linked to the venue
 * category the nav names. initDataset reads the category serial into mCategorySerial, builds a
 * MergeAdapter with an optional section header above an ObjectAdapter, hides the list and starts
 * the loader. onCreateLoader passes mCategorySerial to venuesCursorLoader, and onLoadFinished
 * swaps the cursor in and shows the list. mCategorySerial must be set before the loader starts,
 * because the query is built from it.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.adapter.ObjectAdapter;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.ViewUtil;

/**
 * The venues of the nav's category, all of them when it has none, by name; a tap opens the
 * venue.
 */
public class VenueList_Fragment extends AzimovList_F {

    private ObjectAdapter mAdapter;

    /**
     * -1 means no category filter; it stays -1 when the nav is null or has an empty category, so
     * every venue is listed.
     */
    private long mCategorySerial = -1;

    @Override
    protected void initDataset() {
        Nav nav = getNavFromArgs();
        if (nav != null && !TextUtils.isEmpty(nav.getCategory())) {
            // The category must be a decimal serial; for example "12" gives 12.
            mCategorySerial = Long.parseLong(nav.getCategory());
        }
        MergeAdapter merge = new MergeAdapter();
        // The header with the category name is only added when the list is filtered.
        if (mCategorySerial != -1) {
            merge.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(),
                    Category.getName(VenueCategory.TABLE_NAME, mCategorySerial)).getView());
        }
        mAdapter = new ObjectAdapter(getActivity(), Venue.TABLE_NAME);
        merge.addAdapter(mAdapter);
        setListAdapter(merge);
        setListShown(false);
        // restartLoader drops any loader already under this id, so the query is built again from
        // the current mCategorySerial.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    /**
     * @return the venues of the category (-1 for all): _id, name, subtitle, picture_url
     */
    public static SqlCursorLoader venuesCursorLoader(Context context, long categorySerial) {
        SqlQuery query = new SqlQuery();
        // The serial is aliased as _id, the column Android cursor adapters take as the row id.
        query.sqlAppend("SELECT venue.serial AS _id, venue.name, venue.subtitle, venue.picture_url FROM venue");
        // With serial 7 the query gains the subquery clause and the argument list ["7"], which
        // keeps only venues linked to category 7.
        if (categorySerial != -1) {
            query.sqlAppend("WHERE venue.serial IN (SELECT venue FROM venue_venue_category_links"
                    + " WHERE venue_category = ?)");
            query.sqlArgsAppend(String.valueOf(categorySerial));
        }
        query.sqlAppend("ORDER BY venue.name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return venuesCursorLoader(getApplicationContext(), mCategorySerial);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // The list animates in only when the fragment is resumed; otherwise it appears at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter keeps no reference to one the loader is about to close.
        mAdapter.swapCursor(null);
    }
}
