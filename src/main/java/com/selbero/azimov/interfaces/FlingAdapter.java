package com.selbero.azimov.interfaces;

/**
 * An adapter that loads its slow parts only when the list is not flinging.
 */
public interface FlingAdapter {

    /**
     * @param state the list's scroll state (AbsListView.OnScrollListener.SCROLL_STATE_*)
     */
    void setScrollState(int state);
}
