package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * A list of the categories under the nav's category (all top ones when it has none), with an
 * "all" row. A tap tells the nearest parent fragment that is an OnCategorySelectedListener which
 * category was chosen. Subclasses give the table, the loader and the placeholder.
 */
public abstract class AbsCategoryList_F extends AzimovList_F {

    /**
     * The rows of the list; subclasses may add pieces after initDataset
     */
    protected MergeAdapter mMergeAdapter;

    protected CategoryAdapter mCategoryAdapter;

    /**
     * @return the category table, e.g. "event_category"
     */
    protected abstract String getTableName();

    /**
     * @return the picture of a category without one
     */
    protected abstract Drawable getDefaultIcon();

    /**
     * @param topFilterSerial the top filter, -1 for all
     * @param categorySerial  the parent category, -1 for the top ones
     * @param categoriesSaved the selected categories, or null
     * @param addAllOption    true to add the "all" row
     * @return the loader of the rows: serial, count, name, picture url
     */
    protected abstract SqlCursorLoader getCursorLoader(int topFilterSerial, long categorySerial,
            String categoriesSaved, boolean addAllOption);

    protected abstract Class getCategoryListClass();

    protected abstract Class getListClass();

    /**
     * @return the text of the "all" row
     */
    protected String getAllText() {
        return getString(R.string.all);
    }

    /**
     * @return the nav's category, -1 when it has none
     */
    protected long getCategorySerial() {
        Nav nav = getNavFromArgs();
        String category = nav == null ? null : nav.getCategory();
        // A missing nav or an empty category gives -1 (the top level); a category that is not a
        // number throws NumberFormatException.
        return TextUtils.isEmpty(category) ? -1 : Long.parseLong(category);
    }

    /**
     * (Re)builds the list and starts loading it.
     */
    @Override
    public void initDataset() {
        // Both adapters are made again on each rebuild, so any pieces a subclass added earlier are
        // gone and must be added again after this call.
        mMergeAdapter = new MergeAdapter();
        mCategoryAdapter = new CategoryAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the host may hold this list in a pager of its own
                Fragment parent = getParentFragment();
                // Walks up the parent fragments to the nearest listener; when none is found, the
                // tap does nothing.
                while (parent != null && !(parent instanceof OnCategorySelectedListener)) {
                    parent = parent.getParentFragment();
                }
                if (parent != null) {
                    // The allLeaves flag comes from this list's nav and is false when there is
                    // none.
                    Nav nav = getNavFromArgs();
                    ((OnCategorySelectedListener) parent).onCategorySelected((Long) v.getTag(),
                            nav != null && nav.getAllLeaves());
                }
            }
        }, getTableName()) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);
                // Column 0 is the serial, and -1 marks the "all" row that the loader adds.
                if (cursor.getLong(0) == -1) {
                    // the "all" row: its own label, keeping the count after the name
                    TextView title = (TextView) view.findViewById(R.id.title);
                    String name = cursor.getString(2);
                    String text = title.getText().toString();
                    // For example, name "All" with the title "All (12)" shows getAllText() + "
                    // (12)"; a title that does not start with the name shows only the label.
                    title.setText(getAllText() + (name != null && text.startsWith(name)
                            ? text.substring(name.length()) : ""));
                }
            }
        };
        mMergeAdapter.addAdapter(mCategoryAdapter);
        // setListShown needs the list view, so progress is shown only when the list is rebuilt
        // after its view exists.
        if (getView() != null) {
            setListShown(false);
        }
        launchLoader();
    }

    /**
     * Starts loading the rows.
     */
    protected void launchLoader() {
        // restartLoader rather than initLoader, so a rebuild always queries again instead of
        // reusing the old cursor.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Loader ids other than LOADER_ADAPTER are left to the base class.
        if (id != LOADER_ADAPTER) {
            return super.onCreateLoader(id, bundle);
        }
        Nav nav = getNavFromArgs();
        int topFilter = nav == null ? -1 : nav.getTopFilter();
        // null means no saved selection, and true means this list always has the "all" row.
        return getCursorLoader(topFilter, getCategorySerial(), null, true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_ADAPTER) {
            mCategoryAdapter.swapCursor(cursor);
            // the list takes the adapter once all its pieces are added
            if (getListAdapter() != mMergeAdapter) {
                setListAdapter(mMergeAdapter);
            }
            // The list animates in only while the screen is resumed.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }
        // The base class is called for every loader, this one included.
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset can come before initDataset has made the adapter.
        if (loader.getId() == LOADER_ADAPTER && mCategoryAdapter != null) {
            mCategoryAdapter.swapCursor(null);
        }
    }
}
