package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.util.ViewUtil;

/**
 *
 * Base class for dialogs that contains a standard list view
 *
 */
public abstract class AzimovListDialog_F extends AzimovDialog_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bind view
        return inflater.inflate(R.layout.dialog_listview_checkable, container, false);
    }

    /**
     * Gets the list view
     *
     * @return
     */
    public ListView getListView() {
        // Returns null when called before the view exists or after it is destroyed, which is why
        // callers below check for null.
        return (ListView) getView().findViewById(android.R.id.list);
    }

    /**
     * Proxies for the underlying List View
     *
     * @param adapter
     */
    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Set up the listview
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set up
        if (getListView() != null) {
            // The activity may have replaced the inflated layout, so styling only runs when a view
            // with the list id is present.
            ViewUtil.applyListStyle(getActivity(), getListView());
        }
    }

    /**
     * Tear down
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cleanup
        if (getListView() != null) {
            // The image views are cleared through the first RowAdapter found inside a MergeAdapter
            // only; any later RowAdapter pieces are left untouched.
            ListAdapter listAdapter = getListView().getAdapter();
            if (listAdapter instanceof MergeAdapter) {
                MergeAdapter mergeAdapter = (MergeAdapter) listAdapter;
                // check all adapters within
                for (int i = 0; i < mergeAdapter.getCount(); i++) {
                    ListAdapter adapter = mergeAdapter.getAdapter(i);
                    if (adapter instanceof RowAdapter) {
                        RowAdapter rowAdapter = (RowAdapter) adapter;
                        rowAdapter.clearImageViews();
                        break;
                    }
                }
            }
            // clear adapter
            setListAdapter(null);
        }
    }

    /**
     * Set the empty text
     */
    public void setEmptyText() {
        // do nothing by default
    }

    /**
     * Show progress bar or list
     *
     * @param shown
     */
    public void setListShown(boolean shown) {
        View progress = getView().findViewById(R.id.empty_progress);
        View list = getView().findViewById(android.R.id.list);
        // Layouts lacking either the progress view or the list are left unchanged, so calling this
        // is harmless there.
        if (progress != null && list != null) {
            if (!shown) {
                // hide list
                list.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }
        }
    }

}
