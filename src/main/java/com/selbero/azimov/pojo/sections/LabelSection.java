/*
 * Groups sub-sections under a single header row that stays hidden until one of them reports itself
 * visible. createView must run before addSubSection, because adding a child writes the title into
 * the header TextView and may change the header's visibility. Each added child gets this label as
 * its update listener, so its later status changes come back through onSectionUpdate. The label
 * has no loader, tab or style behaviour of its own.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A section that can contain an arbitrary number of sub-sections. LabelSection could be used
 * to group things together
 */
public class LabelSection implements DetailsSection, SectionUpdateListener {

    /**
     * Starts HIDDEN and only ever moves to VISIBLE. Nothing here sets it back.
     */
    private Status mStatus = Status.HIDDEN;
    private HeaderView mView;
    private List<DetailsSection> mSections = new ArrayList<DetailsSection>();
    /**
     * An empty title means no sub-section has supplied one yet. The header is never shown while
     * the title is empty.
     */
    private String mTitle = "";
    private TextView mTxtHeader;

    @Override
    public String getTabCount() {
        return "";
    }

    @Override
    public boolean hasTabExtras() {
        return false;
    }

    @Override
    public void setLoaderCallback(LoaderManager.LoaderCallbacks<Cursor> loaderCallback) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public DetailsDisplay.EStyle getStyle() {
        return null;
    }

    @Override
    public View createView() {
        mView = ViewUtil.MakeSectionHeaderItem.with(Controller.getInstance(), getHeaderTitle())
                .prefix("details_").sidePadding(0).getHeader();
        // The header starts out GONE; refreshView is the only place that shows it.
        mView.setVisibility(View.GONE);
        mTxtHeader = (TextView) mView.findViewById(R.id.detail_item_title);
        return mView;
    }

    @Override
    public String getHeaderTitle() {
        return mTitle;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public void setSectionUpdateListener(SectionUpdateListener listener) {
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public boolean hasPadding() {
        return true;
    }

    @Override
    public int getLoaderId() {
        return -1;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public JSONObject getStyleOptions() {
        return null;
    }

    /**
     * Add a sub section to this label.
     * 
     * @param section {@link DetailsSection}
     */
    public void addSubSection(DetailsSection section) {
        // The listener is registered before the first status check, so later updates from this
        // child reach onSectionUpdate as well.
        mSections.add(section);
        section.setSectionUpdateListener(this);
        updateHeaderTitle(section);

        // make sure to set the visibility of this section based on the sub section
        onSectionUpdate(section);
    }

    private void updateHeaderTitle(DetailsSection section) {

        // The first non-empty child title wins and later ones are ignored. For example, adding
        // children titled "" and then "Hours" gives the header "Hours". If "Info" then "Hours" are
        // added, it reads "Info".
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = section.getHeaderTitle();
            mTxtHeader.setText(getHeaderTitle());
        }
    }

    private boolean isUpperCase() {

        return Settings.getBoolean("CONFIG_details_header_to_upper_case", true);
    }

    private void refreshView() {

        // Both conditions are needed: a visible label whose children all had empty titles still
        // keeps the header GONE.
        if (Status.VISIBLE.equals(mStatus) && !TextUtils.isEmpty(mTitle)) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSectionUpdate(DetailsSection section) {
        Status status = section.getStatus();
        // A child that is not visible leaves the status as it was. For example, after adding A
        // (hidden, title "Info") and then B (visible), the status is VISIBLE and the header shows
        // "Info".
        if (status == Status.VISIBLE) {
            mStatus = Status.VISIBLE;
            refreshView();
        }
    }

    @Override
    public void onTabSelected() {
    }

}
