package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Supplies the adapter, empty view and header for an attendee tag list, and follows the host
 * lifecycle.
 */
public interface AttendeeTagsController extends LifeCycleObserver {

    /**
     * @return List adapter for the list view
     */
    public ListAdapter getAdapter();

    /**
     * @return view shown when there is no content
     */
    public View getEmptyView();

    /**
     * Create header view
     * @param listView
     */
    public void createHeaderView(final ViewGroup listView);

    /**
     * Set the scroll state
     * @param scrollState
     */
    public void setScrollState(int scrollState);
}
