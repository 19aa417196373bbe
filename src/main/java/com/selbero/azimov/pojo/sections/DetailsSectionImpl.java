package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the details sections. It reads its details_display row (0 serial, 1 title, 2 style,
 * 3 data-extension key, 4 style options) when created; createView builds the view through
 * initView. A section that loads data returns true from hasLoader: its loader id is then unique
 * on the page and the page runs the loader, handing the callbacks to the section.
 */
public abstract class DetailsSectionImpl implements DetailsSection {

    /**
     * Loader ids of the sections start here, one per details_display row of the page.
     */
    private static final int LOADER_ID_BASE = 100;

    /**
     * The page's activity must be a FragmentActivity, or the constructor throws
     * ClassCastException.
     */
    protected final DetailsView mView;
    protected final FragmentActivity mActivity;
    protected final Context mContext;
    protected DataObject mDataObject;

    protected final String mTitle;
    protected final DetailsDisplay.EStyle mStyle;
    protected final String mDataExtensionKey;
    protected final JSONObject mStyleOptions;
    private final int mLoaderId;

    protected LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback;
    protected SectionUpdateListener mSectionUpdateListener;
    protected View mSectionView;
    /**
     * HIDDEN until createView sets the status.
     */
    protected Status mStatus = Status.HIDDEN;

    /**
     * Create a section from its details_display row
     *
     * @param sectionInfo the row, positioned on this section
     * @param view        the details page
     * @param dataObject  the object of the page
     */
    public DetailsSectionImpl(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        // The cursor is only read at its current position; it is neither moved nor closed here.
        mView = view;
        mActivity = (FragmentActivity) view.getActivity();
        mContext = mActivity;
        mDataObject = dataObject;
        mTitle = sectionInfo.getString(1);
        mStyle = (DetailsDisplay.EStyle) DetailsDisplay.DisplayStyle.with(sectionInfo.getString(2))
                .getStyle();
        mDataExtensionKey = sectionInfo.getString(3);
        mStyleOptions = parseOptions(sectionInfo.getString(4));
        // One id per row position. For example, the row at position 2 gets 102.
        mLoaderId = LOADER_ID_BASE + sectionInfo.getPosition();
    }

    private static JSONObject parseOptions(String options) {
        // Null, empty or malformed options all give an empty object, so mStyleOptions is never
        // null and its opt and has calls need no null check.
        if (!TextUtils.isEmpty(options)) {
            try {
                return new JSONObject(options);
            } catch (JSONException e) {
                // no options
            }
        }
        return new JSONObject();
    }

    /**
     * @return the view of the section
     */
    protected abstract View initView();

    /**
     * @return true when the section view gets the details background of the theme
     */
    protected boolean shouldThemeView() {
        return false;
    }

    /**
     * @return true when the section loads a cursor through the page's loader manager
     */
    protected boolean hasLoader() {
        return false;
    }

    /**
     * @return the activity of the page, as a context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return the activity of the page
     */
    public FragmentActivity getActivity() {
        return mActivity;
    }

    /**
     * @param type a details type
     * @return true when the object of the page is of that type
     */
    public boolean isType(DetailsType type) {
        return mDataObject != null && mDataObject.isType(type.getObjectType());
    }

    @Override
    public View createView() {
        // The view is built before the status is set, so that setStatus can show or hide it.
        mSectionView = initView();
        if (shouldThemeView()) {
            mSectionView.setBackgroundColor(Theme.getColor(mContext, R.color.details_section_bgColor));
        }
        // Subclasses return NOT_ATTACHED from getStatus when they have nothing to show. Anything
        // else becomes VISIBLE.
        setStatus(getStatus() == Status.NOT_ATTACHED ? Status.NOT_ATTACHED : Status.VISIBLE);
        return mSectionView;
    }

    /**
     * Changes the status, shows or hides the view and tells the listener
     *
     * @param status the new status
     */
    protected void setStatus(Status status) {
        mStatus = status;
        if (mSectionView != null) {
            // Every status other than VISIBLE hides the view.
            mSectionView.setVisibility(status == Status.VISIBLE ? View.VISIBLE : View.GONE);
        }
        if (mSectionUpdateListener != null) {
            // The listener is told on every call, even when the status does not change.
            mSectionUpdateListener.onSectionUpdate(this);
        }
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public String getHeaderTitle() {
        // A null title gives ""; hasHeader is false for null or empty titles.
        return mTitle == null ? "" : mTitle;
    }

    @Override
    public boolean hasHeader() {
        return !TextUtils.isEmpty(mTitle);
    }

    @Override
    public String getTabCount() {
        return "";
    }

    @Override
    public DetailsDisplay.EStyle getStyle() {
        return mStyle;
    }

    @Override
    public JSONObject getStyleOptions() {
        return mStyleOptions;
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public boolean hasPadding() {
        return true;
    }

    @Override
    public boolean hasTabExtras() {
        return false;
    }

    @Override
    public int getLoaderId() {
        // -1 tells the page that this section runs no loader.
        return hasLoader() ? mLoaderId : -1;
    }

    @Override
    public void setLoaderCallback(LoaderManager.LoaderCallbacks<Cursor> loaderCallback) {
        mLoaderCallback = loaderCallback;
    }

    @Override
    public void setSectionUpdateListener(SectionUpdateListener sectionUpdateListener) {
        mSectionUpdateListener = sectionUpdateListener;
    }

    @Override
    public void onRefresh() {
        // Does nothing until the page has handed over the callbacks.
        if (hasLoader() && mLoaderCallback != null) {
            getLoaderManager().restartLoader(getLoaderId(), null, mLoaderCallback);
        }
    }

    /**
     * A row with the "text" option (the section title by default) that opens the link of the
     * option, its {placeholders} filled from the object.
     */
    protected View createLinkRow(final String optionKey) {
        // With no "text" option, the header title is used, which is "" when there is none.
        String text = mStyleOptions.optString("text", getHeaderTitle());
        return ViewUtil.MakeRowItem.with(getContext(), text)
                .setThumbnailDefault(R.drawable.ic_details_link)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is filled in at tap time, so it uses the object's values as
                        // they are then.
                        String link = mDataObject.formatObjectValues(getContext(),
                                mStyleOptions.optString(optionKey), null, false);
                        Util.OpenWebSite.with(getContext(), link).open();
                    }
                }).getView();
    }

    /**
     * @return the loader manager of the page
     */
    protected LoaderManager getLoaderManager() {
        // A Fragment page gets its own loader manager, so the loaders follow the fragment's
        // lifecycle.
        return mView instanceof Fragment ? ((Fragment) mView).getLoaderManager()
                : mActivity.getSupportLoaderManager();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A section that returns true from hasLoader must override this.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
