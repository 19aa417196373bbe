/*
 * Lists index categories and, when sponsors are shown up front, a separate sponsor section drawn
 * from the category whose name matches a setting. The sponsor category serial is looked up once
 * and cached. With sponsors up front, that category is left out of the top-level category query.
 * Its indexes are loaded by a second loader into a sponsor adapter, which is added to the merge
 * adapter after super.initDataset has run. onCreateLoader and onLoadFinished handle the sponsor
 * loader id themselves and pass every other id to the base class.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

public class IndexCategoryList_F extends AbsCategoryList_F {

    private static final int LOADER_ADAPTER_SPONSOR = 0x1;
    private IndexWithSubtitlesAdapter mSponsorAdapter;
    /**
     * Null until the first lookup; afterwards it holds the serial, or -1 when no category has the
     * sponsor name.
     */
    private Integer mSponsorSerial;

    @Override
    protected String getTableName() {
        return "event_type_category";
    }

    @Override
    protected Drawable getDefaultIcon() {
        return ViewUtil.getPlaceholderDrawable(getApplicationContext(), ViewUtil.PLACEHOLDER_TYPE.INDEX);
    }

    @Override
    protected SqlCursorLoader getCursorLoader(int topFilterSerial, long categorySerial, String categoriesSaved,
            boolean addAllOption) {
        String extraSelection = null;
        // Only the top level, where categorySerial is -1, hides the sponsor category, whose
        // indexes appear in the sponsor section instead. For example, serial 12 adds " AND
        // cat.serial != 12".
        if (shouldShowSponsorsUpfront() && categorySerial == -1) {
            extraSelection = " AND cat.serial != " + getSponsorSerial();
        }
        return IndexCategory.getAllIndexCategoriesCursorLoader(getActivity(),
                topFilterSerial,
                categorySerial,
                addAllOption,
                extraSelection);
    }

    @Override
    protected String getAllText() {
        return Settings.getString("SEMANTICS_index_category_all_cell_text", super.getAllText());
    }

    @Override
    public void initDataset() {
        super.initDataset();
        appendSponsors();
    }

    protected void appendSponsors() {
        if (shouldShowSponsorsUpfront()) {
            int sponsorIndexCategorySerial = getSponsorSerial();
            // A serial of -1 means there is no sponsor category, so no adapter is added. The
            // section header text defaults to "Sponsors".
            if (sponsorIndexCategorySerial >= 0) {
                mSponsorAdapter = new IndexWithSubtitlesAdapter(getActivity(), mGAPageUri);
                mMergeAdapter.addAdapter(mSponsorAdapter);
                mSponsorAdapter.setDefaultHeader(Settings.getString("SEMANTICS_detail_event_type_header_sponsor", "Sponsors"));
            }
        }
    }

    private Boolean shouldShowSponsorsUpfront() {
        // On by default when the setting is absent.
        return Settings.getBoolean("CONFIG_show_sponsors_upfront", true);
    }

    @Override
    protected void launchLoader() {
        super.launchLoader();
        if (shouldShowSponsorsUpfront()) {
            int sponsorIndexCategorySerial = getSponsorSerial();
            // The sponsor loader starts only for a positive serial, after the base class has
            // started its own loaders.
            if (sponsorIndexCategorySerial > 0) {
                getLoaderManager().restartLoader(LOADER_ADAPTER_SPONSOR, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ADAPTER_SPONSOR:
                int sponsorIndexCategorySerial = getSponsorSerial();
                // Loads the indexes of the sponsor category, ordered by sort_order, then by last
                // name and name, ignoring case.
                loader = Index.indexesCursorLoader(getApplicationContext(),
                        sponsorIndexCategorySerial,
                        -1,
                        false,
                        "sort_order",
                        "name_last COLLATE NOCASE",
                        "name COLLATE NOCASE");
                break;
            default:
                loader = super.onCreateLoader(id, arg);
                break;
        }
        return loader;
    }

    private int getSponsorSerial() {
        // The query runs once per fragment, and a -1 result is cached too, so a missing category
        // is not looked up again.
        if (null == mSponsorSerial) {
            mSponsorSerial = Database.getDB(getActivity())
                    .getInt("event_type_category",
                            "serial",
                            "name=?",
                            new String[] { Settings.getString("CONFIG_sponsors_category_name", "Sponsors") },
                            null,
                            null,
                            null,
                            -1);
        }
        return mSponsorSerial;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ADAPTER_SPONSOR:
                // The null check covers the case where appendSponsors added no adapter.
                if (null != mSponsorAdapter)
                    mSponsorAdapter.swapCursor(data);
                // animate list showing after a transition animation has ended
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                break;
        }
        // Every loader, the sponsor loader included, also reaches the base class handler.
        super.onLoadFinished(loader, data);
    }

    protected Class getCategoryListClass() {
        throw new AbstractMethodError();
    }

    protected Class getListClass() {
        throw new AbstractMethodError();
    }
}
