/*
 * Shows the schedule's top filter in one of two forms, chosen by the setting
 * "CONFIG_enable_schedule_topfilter_selector_rollover": when it is off, the inherited tab strip is
 * used; when it is on, a single bar shows the current filter name and a "change" button that opens
 * a pick list. The chosen filter is stored as a serial under TopFilter.PREF_NAME, where -1 means
 * all schedules, and is posted on the bus as ScheduleFilters. A local broadcast receiver keeps the
 * display in step with selections made elsewhere; it is registered in onViewCreated and
 * unregistered in onDestroyView. Tab ids are the serial plus one, and tab 1 stands for -1.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.ScheduleFilters;
import com.selbero.azimov.util.Log;

/**
 * Fragment to display and control Top Filter tabs.
 * <p/>
 * Allows selection between top filter
 */
public class TopFilter_F extends Tabs_F {

    private TextView mFilterTitle;
    public TextView mTopFilterChange;
    public TopFilter topFilter;

    /**
     * Tab mode takes the serial from the broadcast and highlights its tab, which also saves it to
     * prefs through updateButtonsState. List mode ignores the extras and re-reads the saved serial
     * instead.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false)) {
                // The sender must put TopFilter.KEY_SERIAL into the extras.
                int serial = intent.getExtras().getInt(TopFilter.KEY_SERIAL);
                int currentTab = getTabIdFromSerial(serial);
                updateButtonsState(currentTab);
            } else {
                int serial = Prefs.getInstance().get(TopFilter.PREF_NAME, -1);
                updateTopFilterListButton(serial);
                updateLayout(serial);
            }
        }
    };

    protected BroadcastReceiver getReceiver() {
        return mReceiver;
    }

    protected String getReceiverIntentAction() {
        return TopFilter.INTENT_ACTION_URI;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered only once the view exists, so it pairs with the unregister
        // call in onDestroyView.
        IntentFilter intentFilter = new IntentFilter(getReceiverIntentAction());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(getReceiver(),
            intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must agree with initLayout, because initTopFilterList looks up the icon, title and
        // change views in this layout.
        if (Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false)) {
            return inflater.inflate(R.layout.fragment_top_filter_list, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A failure to unregister is logged rather than thrown, so super.onDestroyView still runs.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(getReceiver());
        } catch (IllegalArgumentException ex) {
            Log.e(this, "onDestroyView", ex);
        }
        super.onDestroyView();
    }

    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    protected void initLayout() {
        if (!Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false)) {
            super.initLayout();
        } else {
            initTopFilterList();
        }
    }

    /**
     * Themes the bar and wires the change button to a dialog, then fills the title from the stored
     * serial.
     */
    private void initTopFilterList() {
        Reflect.setViewBackgroundDrawable(getView(), Theme.DrawableBuilder.with(getApplicationContext())
            .res(R.drawable.topbar_stroke_bg).build());

        Drawable drawable = Theme.DrawableBuilder.with(getApplicationContext()).res(R.drawable.ic_stage_selector).build();
        Theme.tintDrawableWithColor(getApplicationContext(), drawable, R.color.topbar_textColor);
        ((ImageView) getView().findViewById(R.id.icon)).setImageDrawable(drawable);

        mFilterTitle = (TextView) getView().findViewById(R.id.title);
        mFilterTitle.setTextColor(
            Theme.GetColor.with(getApplicationContext()).res(R.color.topbar_textColor).getColor());

        mTopFilterChange = (TextView) getView().findViewById(R.id.change);
        mTopFilterChange.setTextColor(Theme.GetColor.with(getApplicationContext()).res(
            R.color.topbar_select_btn_textColor).getColor());

        mTopFilterChange.setOnClickListener(
            new View.OnClickListener() {

                /**
                 * Open the filter dialog on click of the 'change' button.
                 *
                 * @param v The button view.
                 */
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.topfilters_title);

                    final String[] topFilterNamesOrdered =
                        TopFilter.getTopFilterNamesOrdered(getActivity(), true);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item) {

                            int serial;
                            // Dialog row 0 is the "all" entry and maps to -1. Any other row is
                            // looked up by its displayed name, so row order need not follow serial
                            // order.
                            if (item == 0) {
                                serial = -1; // all schedule case
                            } else {
                                String topFilterName = topFilterNamesOrdered[item];
                                serial = TopFilter.getTopFilterSerialByName(getActivity(),
                                    topFilterName);
                            }

                            // The selection is stored, posted on the bus, and then reflected in
                            // the title and schedule right here.
                            TopFilter.select(getActivity(), serial);

                            ScheduleFilters filters = new ScheduleFilters();
                            filters.setTopFilterId(serial, true);
                            BusProvider.post(filters);
                            // nothing sends the INTENT_URL broadcast, so the bar refreshes here
                            updateTopFilterListButton(serial);
                            updateLayout(serial);
                        }
                    };


                    builder.setItems(topFilterNamesOrdered, listener);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        );

        // With nothing saved, the default of -1 shows the "all" text.
        updateTopFilterListButton(Prefs.getInstance().get(TopFilter.PREF_NAME, -1));

    }

    public interface OnTopFilterChangedListener {
        void onTopFilterChanged();
    }

    private void updateTopFilterListButton(int serial) {
        // -1 is shown as the localized "all" string; any other serial shows the name TopFilter
        // returns for it.
        if (serial == -1) {
            mFilterTitle.setText(R.string.topfilter_all);
        } else {
            mFilterTitle.setText(TopFilter.getTopFilterNameBySerial(serial));
        }
    }

    private String formatText(String text) {
        // Uppercases the text only when "top_filter_tab_capitalize_text" is true, which defaults
        // to false.
        return Settings.getBoolean("top_filter_tab_capitalize_text", false)
            ? text.toUpperCase() : text;
    }

    @Override
    protected void initTabs(Bundle savedInstanceState) {
        // After a restore, the superclass rebuilds the tabs from the saved bundle; only a fresh
        // start builds a new bundle of names and the default tab.
        if (savedInstanceState != null) {
            super.initTabs(savedInstanceState);
            return;
        }
        topFilter = new TopFilter(Prefs.getInstance().get(TopFilter.PREF_NAME, -1));

        Bundle outState = new Bundle();

        String[] tabsList = TopFilter.getTopFilterNames(getActivity(), true);

        outState.putStringArray(KEY_NAMES_ARRAY, tabsList);

        int serialDefault = Prefs.getInstance().get(TopFilter.PREF_NAME, -1);
        // The saved serial is turned into the tab to select first, e.g. serial 2 gives tab 3, and
        // -1 gives tab 1.
        int tabDefault = getTabIdFromSerial(serialDefault);
        outState.putInt(KEY_DEFAULT, tabDefault);

        super.initTabs(outState);
    }

    @Override
    protected void triggerListeners(int currentTab) {
        super.triggerListeners(currentTab);
        ScheduleFilters filters = new ScheduleFilters();
        // Listeners receive tab ids, so the id is turned back into a serial before it is posted.
        filters.setTopFilterId(getSerialFromTabId(currentTab), true);
        BusProvider.post(filters);
    }

    @Override
    protected void updateButtonsState(int currentTab) {
        super.updateButtonsState(currentTab);
        // Every highlight change also persists the selection.
        updateTopFilterPreferences(currentTab);
    }

    /**
     * Save current top filter to preference
     */
    protected void updateTopFilterPreferences(int tabId) {

        // In list mode the argument is already a serial and is saved as it is. In tab mode it is a
        // tab id and is converted first, e.g. tab 1 becomes -1 and tab 4 becomes 3.
        int topFilterSerial = tabId;
        if (!Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false)) {
            topFilterSerial = getSerialFromTabId(tabId);
        }
        Prefs.getInstance().put(TopFilter.PREF_NAME, topFilterSerial);
    }

    public static int getTabIdFromSerial(int serial) {
        // For example, -1 gives tab 1 and serial 5 gives tab 6.
        return serial == -1 ? 1 : serial + 1;
    }

    public static int getSerialFromTabId(int tabId) {
        return tabId == 1 ? -1 : tabId - 1;
    }

    public static int getSerialFromPosition(int pos) {
        // Position 0 is "all" (-1), and every other position equals its serial, e.g. position 4
        // gives serial 4.
        return pos == 0 ? -1 : pos;
    }

    public static int getPositionFromSerial(int serial) {
        return serial == -1 ? 0 : serial;
    }

    @Override
    protected void updateLayout(int newPosition) {
        // The argument is not used; the schedule is refreshed through a static call and the
        // options menu is rebuilt to match the new filter.
        Schedule_Activity_Fragment.updateSchedule();
        getActivity().supportInvalidateOptionsMenu();
    }
}
