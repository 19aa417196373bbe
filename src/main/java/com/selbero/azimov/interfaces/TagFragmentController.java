package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Runs the screen of the attendees that hold a tag.
 */
public interface TagFragmentController extends LifeCycleObserver {

    BaseAdapter getAdapter();

    void createHeaderView(ViewGroup container);

    View createEmptyView();

    /**
     * Takes an AbsListView.OnScrollListener.SCROLL_STATE_* value.
     */
    void setScrollState(int state);
}
