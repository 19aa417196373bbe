/*
 * Builds one list through the merge adapter: the search box, then for events, indexes and venues a
 * hidden section header followed by that kind's adapter. search trims the query and restarts all
 * three loaders, whose ids are also indexes into mAdapters and mHeaders; onLoadFinished shows a
 * header only when its cursor has rows. The query comes from the nav at first and from the box's
 * editor action afterwards.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.ObjectAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ViewUtil;

/**
 * Searches the events, the indexes and the venues by name (model.Search) for the nav's search
 * query or the one typed in the box at the top, each kind under its own header.
 */
public class Search_Activity_Fragment extends DualPaneEventList_F {

    /**
     * These ids are array indexes into mHeaders and mAdapters and the order of the sections, so
     * they must stay 0 to 2.
     */
    private static final int LOADER_EVENTS = 0;
    private static final int LOADER_INDEXES = 1;
    private static final int LOADER_VENUES = 2;

    /**
     * Once set, a later initDataset keeps it instead of taking the nav's query again.
     */
    private String mQuery;

    private EditText mSearchBox;
    private final View[] mHeaders = new View[3];
    private final RowAdapter[] mAdapters = new RowAdapter[3];

    @Override
    public void initDataset() {
        super.initDataset();
        Nav nav = getNavFromArgs();
        if (mQuery == null && nav != null) {
            mQuery = nav.getSearchQuery();
        }

        // The box is made in code and added first to the merge adapter, so it scrolls with the
        // results as the list's first row.
        mSearchBox = new EditText(getActivity());
        mSearchBox.setSingleLine(true);
        mSearchBox.setHint(R.string.search_hint);
        mSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchBox.setText(mQuery);
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search, not only IME_ACTION_SEARCH, and returning
                // true consumes it.
                search(v.getText().toString());
                return true;
            }
        });
        mMergeAdapter.addView(mSearchBox);

        mAdapter = EventAdapter.newInstance(getActivity(), null, mOnItemClickListener, mGAPageUri);
        // The events adapter is also mAdapter; onLoadFinished leaves its cursor to the superclass
        // instead of swapping it here.
        mAdapters[LOADER_EVENTS] = mAdapter;
        mAdapters[LOADER_INDEXES] = new IndexWithSubtitlesAdapter(getActivity(), mGAPageUri);
        mAdapters[LOADER_VENUES] = new ObjectAdapter(getActivity(), Venue.TABLE_NAME);
        // Each title is read from a Settings key with a string resource as fallback, in the same
        // order as the loader ids.
        String[] titles = new String[] {
                Settings.getString("SEMANTICS_page_title_events", R.string.schedule),
                Settings.getString("SEMANTICS_page_title_index", R.string.speakers),
                Settings.getString("SEMANTICS_page_title_venue", R.string.venues) };
        for (int i = 0; i < mAdapters.length; i++) {
            mHeaders[i] = ViewUtil.MakeSectionHeaderItem.with(getActivity(), titles[i]).getView();
            // Headers start hidden, so a section shows nothing until its loader returns rows.
            mHeaders[i].setVisibility(View.GONE);
            mMergeAdapter.addView(mHeaders[i]);
            mMergeAdapter.addAdapter(mAdapters[i]);
        }
        search(mQuery);
    }

    /**
     * Searches for the text; an empty one finds nothing.
     */
    public void search(String query) {
        // A null query becomes empty and spaces are trimmed: "  keynote " searches for "keynote".
        mQuery = query == null ? "" : query.trim();
        for (int id = 0; id < mAdapters.length; id++) {
            // restartLoader drops any load still running for that id, so only results for the
            // latest query arrive.
            getLoaderManager().restartLoader(id, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Nav nav = getNavFromArgs();
        // The nav's top filter narrows events and indexes; the venue loader is not given it.
        int topFilter = nav == null ? -1 : nav.getTopFilter();
        switch (id) {
            case LOADER_EVENTS:
                return Search.eventsLoader(getApplicationContext(), mQuery, topFilter, null);
            case LOADER_INDEXES:
                return Search.indexesLoader(getApplicationContext(), mQuery, topFilter, null);
            // Handles LOADER_VENUES and any other id.
            default:
                return Search.venuesLoader(getApplicationContext(), null,
                        "venue.name, venue.subtitle, venue.picture_url", mQuery);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        if (id != LOADER_EVENTS) {
            mAdapters[id].swapCursor(cursor);
        }
        // A null or empty cursor hides the header; the superclass is then called for every id.
        mHeaders[id].setVisibility(cursor != null && cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swaps null into the adapter of that id, the events one included, so no adapter holds the
        // cursor being reset.
        mAdapters[loader.getId()].swapCursor(null);
    }

    @Override
    public CharSequence getTitle() {
        CharSequence title = super.getTitle();
        // Falls back to the search string when the superclass has no title.
        return TextUtils.isEmpty(title) ? getApplicationContext().getString(R.string.search) : title;
    }
}
