/*
 * Shows the events of one category, or of all categories, as a list under a header row.
 * initDataset reads the navigation arguments into the category, top filter, time frame and
 * bottom-only fields, adds the header and then the event adapter, and finally restarts the loader.
 * onCreateLoader turns those fields into an EventsQueryBuilder query, so they must be set before
 * initLoader runs. A favorite change on an event only redraws the adapter.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.pojo.FavoriteStatusChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

public class EventList_Activity_Fragment extends DualPaneEventList_F {
    private static final String TAG = EventList_Activity_Fragment.class.toString();

    /**
     * Serial of the event category
     */
    protected long mEventCategorySerial = -1L;

    /**
     * Serial of TopFilter
     */
    protected int mTopFilter = -1;

    // Time frame for event filtering
    private Event.TimeFrame mTimeFrame;

    // If only category with level=Bottom is requested
    private boolean mIsBottom;

    @Subscribe
    public void onFavoriteChanged(FavoriteStatusChange c) {
        // Only changes to events trigger a redraw, and the adapter is only notified, not given new
        // data.
        if (c.mDataObject != null && c.mDataObject.isType("event")) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initDataset() {
        super.initDataset();

        Nav nav = getNavFromArgs();

        if (nav != null) {
            String category = nav.getCategory();
            // An empty category leaves the serial at -1, which means all categories, while a
            // non-numeric one throws.
            if (!TextUtils.isEmpty(category))
                mEventCategorySerial = Long.parseLong(category);

            mTopFilter = nav.getTopFilter();

            String sectionParam = nav.getSection();
            if (!TextUtils.isEmpty(sectionParam)) {
                // The match ignores case, so "Now" gives NOW and "next" gives FUTURE. Any other
                // value leaves the time frame null.
                if (sectionParam.toLowerCase().equals("now")) {
                    mTimeFrame = Event.TimeFrame.NOW;
                } else if (sectionParam.toLowerCase().equals("next")) {
                    mTimeFrame = Event.TimeFrame.FUTURE;
                }
            }

            String levelParam = nav.getLevel();
            // Only "bottom", in any case, sets the bottom-only flag, and nothing here clears it.
            if (!TextUtils.isEmpty(levelParam) && levelParam.toLowerCase().equals("bottom")) {
                mIsBottom = true;
            }
        }
        // The header is added to the merge adapter before the event adapter, so it comes first.
        initHeader();

        EventAdapter eventAdapter = EventAdapter.newInstance(getActivity(), 
                                                            null,
                                                            mOnItemClickListener, 
                                                            mGAPageUri);
        eventAdapter.setUseDateTimeFormat(true);
        // Both index options are on unless the settings turn them off.
        eventAdapter.setShowNameIndexSectionHeader(Settings.getBoolean("CONFIG_event_list_enable_alpha_header", true));
        eventAdapter.setShowScrollAlphaIndex(Settings.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", true));
        mAdapter = eventAdapter;

        mMergeAdapter.addAdapter(mAdapter);
        initLoader();
    }

    protected void initLoader() {
        // restartLoader makes each call build a new query from the current fields instead of
        // reusing an existing loader.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    protected void initHeader() {
        // Header
        String title = null;
        // A category's title comes from EventCategory, and with -1 the localized "all" string is
        // used. An empty title means no header and no analytics call.
        if (mEventCategorySerial != -1) {
            title = EventCategory.getName(mEventCategorySerial);
        } else {
            title = getString(R.string.all);
        }
        if (!TextUtils.isEmpty(title)) {
            // GA
            analytics(title);
            // header view
            if (Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false)) {
                // With this option on, a two-line header gets the parent category's name only when
                // the parent serial is not 0; with it off, a single section header is used.
                long parentSerial = EventCategory.getParentSerial(mEventCategorySerial);
                String parentTitle = null;
                if (parentSerial != 0) {
                    parentTitle = EventCategory.getName(parentSerial);
                }
                mMergeAdapter.addView(ViewUtil.makeListHeaderItem2Lines(getActivity(),
                        title,
                        parentTitle));
            } else {
                mMergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), title)
                        .getView());
            }
        }
    }

    /**
     * Register GA page view.
     * 
     * @param title
     *            Event Category title
     */
    protected void analytics(String title) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Loader<Cursor> loader = null;
        switch (loaderId) {
            case LOADER_ADAPTER: {
                EventsQueryBuilder builder = EventsQueryBuilder.with(getApplicationContext())
                        .withTimeFrame(mTimeFrame)
                        .withTopFilter(mTopFilter)
                        .withOrderBy(Settings.getString("CONFIG_event_list_order_by",
                                "event.sort_order, event.name COLLATE NOCASE"))
                        .withOnlyBottom(mIsBottom);
                // A serial of -1 leaves the category filter off, so events of every category are
                // queried.
                if (mEventCategorySerial != -1) {
                    builder.withCategories(String.valueOf(mEventCategorySerial));

                }
                loader = builder.getSqlCursorLoader();
                break;
            }
            // Any other loader id returns null.
            default:
                break;
        }
        return loader;
    }
}
