package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.DetailsDisplay;

import org.json.JSONObject;

/**
 * A details section loads its own cursor; getLoaderId must be unique among sections sharing one
 * LoaderManager.
 */
public interface DetailsSection extends LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The statuses for Details Sections
     */
    public enum Status {
        /**
         * Shown on screen.
         */
        VISIBLE,
        /**
         * Attached but not shown.
         */
        HIDDEN,
        /**
         * Not yet attached to a parent.
         */
        NOT_ATTACHED;
    }

    /**
     * @return title for the section.
     */
    public String getHeaderTitle();

    /**
     * @return Whether this section has a specific header or not
     */
    public boolean hasHeader();

    /**
     * @return count that goes next to tab
     */
    public String getTabCount();

    /**
     * @return Style of this section - always must not be null
     */
    public DetailsDisplay.EStyle getStyle();

    /**
     * @return options used to configure this section.
     */
    public JSONObject getStyleOptions();

    /**
     * Triggered when a tab for this section is selected
     */
    public void onTabSelected();

    /**
     * @return whether the section has padding or not
     */
    public boolean hasPadding();

    /**
     * @return whether the section should display the extras popup from the tab.
     */
    public boolean hasTabExtras();

    /**
     * @return id of the loader for this section
     */
    public int getLoaderId();

    /**
     * Sets a custom loader callback
     * @param loaderCallback
     */
    public void setLoaderCallback(LoaderManager.LoaderCallbacks<Cursor> loaderCallback);

    /**
     * Sets the listener that is triggered when the section has been updated
     * @param sectionUpdateListener
     */
    public void setSectionUpdateListener(SectionUpdateListener sectionUpdateListener);

    /**
     * Triggered when it is necessary to perform a loader restart
     */
    public void onRefresh();

    /**
     * Create a view for the section
     * @return
     */
    public View createView();

    /**
     * Get status of this section
     * @return
     */
    public Status getStatus();
}
