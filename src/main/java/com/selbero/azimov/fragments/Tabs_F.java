package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * A bar of tabs (layout fragment_tabs: a LinearLayout id/tabs). The names come from the
 * arguments given to initTabs (KEY_NAMES_ARRAY, a String[]) with KEY_DEFAULT the tab selected
 * first; tab ids start at 1. A tap selects the tab, tells the listeners and updates the layout.
 */
public class Tabs_F extends Fragment {

    protected static final String KEY_NAMES_ARRAY = "KEY_NAMES_ARRAY";
    protected static final String KEY_DEFAULT = "KEY_DEFAULT";

    private String[] mNames = new String[0];
    /**
     * Tab ids are 1-based: 1 is the first tab.
     */
    private int mCurrentTab = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initTabs first: initLayout builds the tabs from mNames.
        initTabs(savedInstanceState);
        initLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Names and current tab are saved so a recreated bar shows the same tabs and selection.
        outState.putStringArray(KEY_NAMES_ARRAY, mNames);
        outState.putInt(KEY_DEFAULT, mCurrentTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Takes the names and the selected tab.
     */
    protected void initTabs(Bundle savedInstanceState) {
        // Names and tab come only from a saved state that holds names; otherwise the fields keep
        // their values, at first no names and tab 1.
        if (savedInstanceState != null && savedInstanceState.getStringArray(KEY_NAMES_ARRAY) != null) {
            mNames = savedInstanceState.getStringArray(KEY_NAMES_ARRAY);
            // Tab 1 when no tab was saved.
            mCurrentTab = savedInstanceState.getInt(KEY_DEFAULT, 1);
        }
    }

    /**
     * Makes one tab per name and selects the current one.
     */
    protected void initLayout() {
        LinearLayout tabs = (LinearLayout) getView().findViewById(R.id.tabs);
        tabs.removeAllViews();
        for (int i = 0; i < mNames.length; i++) {
            // Child index i is tab id i + 1: the third name is tab 3.
            final int tabId = i + 1;
            TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_item, tabs, false);
            tab.setText(mNames[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order: the tab shows as selected, listeners are told, then the layout
                    // follows.
                    updateButtonsState(tabId);
                    triggerListeners(tabId);
                    updateLayout(tabId);
                }
            });
            tabs.addView(tab);
        }
        // A current tab past the last name leaves no tab selected.
        updateButtonsState(mCurrentTab);
    }

    /**
     * Tells the parent fragment, if it listens, that the top filter changed.
     */
    protected void triggerListeners(int currentTab) {
        Fragment parent = getParentFragment();
        // Only the direct parent is told, and without the tab id; it reads the change itself.
        if (parent instanceof TopFilter_F.OnTopFilterChangedListener) {
            ((TopFilter_F.OnTopFilterChangedListener) parent).onTopFilterChanged();
        }
    }

    /**
     * Shows the tab as the selected one.
     */
    protected void updateButtonsState(int currentTab) {
        // Stored even without a view, so onSaveInstanceState saves the latest choice; with no view
        // only the field changes.
        mCurrentTab = currentTab;
        View root = getView();
        LinearLayout tabs = root == null ? null : (LinearLayout) root.findViewById(R.id.tabs);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i + 1 == currentTab);
            tab.setTextColor(Theme.getColor(getActivity(),
                    i + 1 == currentTab ? R.color.tab_selected_textColor : R.color.tab_textColor));
        }
    }

    /**
     * Called after a tab was chosen.
     */
    protected void updateLayout(int newPosition) {
    }
}
