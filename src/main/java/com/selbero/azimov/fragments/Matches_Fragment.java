/*
 * Passes the fragment's work to a MatchesFragmentController. The controller is created in onCreate
 * and builds the header, the empty view and the list adapter when the view is made. Scroll state
 * changes go to it, and the lifecycle calls are forwarded in the fragment's own order. The
 * controller holds the data and state; this class only wires the views to it.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MatchesFragmentControllerImpl;
import com.selbero.azimov.interfaces.MatchesFragmentController;

/**
 * The matches screen (/matches): the attendees who share the user's tags, run by
 * MatchesFragmentControllerImpl.
 */
public class Matches_Fragment extends Azimov_F {

    private MatchesFragmentController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created before onCreateView, which needs it for every piece of the
        // view.
        mController = new MatchesFragmentControllerImpl(this);
        mController.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        // The controller fills the header container itself, while the empty view it returns is
        // added here.
        mController.createHeaderView((ViewGroup) view.findViewById(R.id.header_container));
        ((ViewGroup) view.findViewById(R.id.empty_container)).addView(mController.createEmptyView());
        ListView listView = (ListView) view.findViewById(R.id.list);
        // The list shows the controller's adapter, so the controller's data changes reach the list
        // without going through this class.
        listView.setAdapter(mController.getAdapter());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the scroll state is passed on; onScroll is left empty.
                mController.setScrollState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mController.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mController.onResume();
        // once registered on the bus, so the answer of the download is heard
        mController.populateData();
    }

    @Override
    public void onPause() {
        // Teardown calls reach the controller before super, while setup calls reach it after
        // super.
        mController.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mController.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mController.onDestroy();
        super.onDestroy();
    }
}
