package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Runs the matches screen: its header, list and empty view.
 */
public interface MatchesFragmentController extends LifeCycleObserver {

    /**
     * Downloads the matches and shows what is at hand meanwhile.
     */
    void populateData();

    BaseAdapter getAdapter();

    void createHeaderView(ViewGroup container);

    View createEmptyView();

    /**
     * Takes an AbsListView.OnScrollListener.SCROLL_STATE_* value, as FlingAdapter.setScrollState
     * does.
     */
    void setScrollState(int state);
}
