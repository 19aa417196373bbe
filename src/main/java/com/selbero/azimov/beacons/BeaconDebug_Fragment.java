/*
 * Builds a debug screen for the beacon service entirely in code: a switch that turns the service
 * on or off, editable trigger limits, and text views for trigger times, triggered action ids,
 * in-range action ids and a visit log. Bus events from BeaconService drive the updates. Visit
 * events add a line to the log. Change events make the matching view read its list again through
 * BeaconService's static getters. onActivityCreated fills the three list views once, because the
 * events only report changes made after that.
 */
package com.selbero.azimov.beacons;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BeaconDebug_Fragment extends AzimovFragmentImpl {

    /**
     * Shows the triggered action ids joined with " - ", or nothing when BeaconService returns
     * null.
     */
    private TextView mTriggeredActionIdsTV;
    private TextView mInRangeActionIdsTV;
    /**
     * Holds the visit log, newest entry first; it keeps every entry until the log clear button
     * empties it.
     */
    private TextView mLogTV;
    private TextView mTriggerTimesTV;

    @Subscribe
    public void onArrival(BeaconService.OnArrival onArrival) {
        logVisit("OnArrival:", onArrival.visit);
    }

    @Subscribe
    public void onReceivedSighting(BeaconService.OnReceivedSighting onReceivedSighting) {
        logVisit("OnReceivedSighting: ", onReceivedSighting.visit);
    }

    @Subscribe
    public void onDeparture(BeaconService.OnDeparture onDeparture) {
        logVisit("OnDeparture: ", onDeparture.visit);
    }

    /**
     * Puts the new entry before the old text, with a blank line between, so the latest visit stays
     * at the top of the 300dp log view. The visit is shown through its toString, for example
     * "OnArrival:BeaconVisit{mIdentifier='...', mDwellTimeInMilli=null}".
     */
    private void logVisit(String title, BeaconVisit visit) {
        mLogTV.setText(title +
                visit +
                "\n\n" + mLogTV.getText());
    }

    /**
     * Ignores the event payload and reads the whole list from BeaconService again, so the view
     * always matches the service's current state.
     */
    @Subscribe
    public void onNewActionTriggered(BeaconService.OnNewActionTriggered onNewActionTriggered) {
        setTriggeredActionIdsTV();
    }

    @Subscribe
    public void onInRangeBeaconActionsChanged(BeaconService.OnInRangeBeaconActionsChanged onInRangeBeaconActionsChanged) {
        setInRangeActionIdsTV();
    }

    @Subscribe
    public void onNewTriggerTime(BeaconService.OnNewTriggerTime onNewTriggerTime) {
        setTriggerTimesTV();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerForBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ScrollView has exactly one child, a vertical LinearLayout, and every section is
        // added to that layout in the order it appears on screen.
        ScrollView scrollView = new ScrollView(getActivity());
        int pad = Util.dpToPixel(8);
        scrollView.setPadding(pad, pad, pad, pad);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        // One shared params object gives every ordinary row full width and its natural height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // enable/disable service
        Switch serviceSwitch = new Switch(getActivity());
        serviceSwitch.setText(R.string.beacon_debug_service);
        // The checked state is set before the listener is attached, so showing the current value
        // does not call enable() or disable().
        serviceSwitch.setChecked(BeaconService.isUserEnabled());
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BeaconService.enable();
                } else {
                    BeaconService.disable();
                }
            }
        });
        layout.addView(serviceSwitch, layoutParams);

        initAllowedTriggers(layout, layoutParams);

        initTriggerTimes(layout, layoutParams);

        initTriggeredActionIds(layout, layoutParams);

        initInRangeActionIds(layout, layoutParams);

        initLog(layout, layoutParams);

        return scrollView;
    }

    /**
     * Adds a header, the trigger times text, and a button that asks the service to clear its
     * trigger times.
     */
    private void initTriggerTimes(LinearLayout layout, LinearLayout.LayoutParams layoutParams) {
        layout.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), R.string.beacon_debug_trigger_times_header).getView(), layoutParams);
        mTriggerTimesTV = new AzimovTextView(getActivity());
        layout.addView(mTriggerTimesTV, layoutParams);

        Button triggerTimesClearBtn = new AzimovButton(getActivity());
        triggerTimesClearBtn.setText(R.string.beacon_debug_trigger_times_clear);
        triggerTimesClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After posting the clear request, the view reads the times again at once instead
                // of waiting for an OnNewTriggerTime event.
                BusProvider.post(new BeaconService.OnDebugClearTriggerTimes());
                setTriggerTimesTV();
            }
        });
        layout.addView(triggerTimesClearBtn, layoutParams);
    }

    private void initLog(LinearLayout layout, LinearLayout.LayoutParams layoutParams) {
        layout.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), R.string.beacon_debug_log_header).getView(), layoutParams);
        mLogTV = new AzimovTextView(getActivity());
        // The log gets a fixed 300dp height, unlike the other rows, which wrap their content.
        layout.addView(mLogTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dpToPixel(300)));

        Button logClearBtn = new AzimovButton(getActivity());
        logClearBtn.setText(R.string.beacon_debug_log_clear);
        logClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogTV.setText("");
            }
        });
        layout.addView(logClearBtn, layoutParams);
    }

    private void initTriggeredActionIds(LinearLayout layout, LinearLayout.LayoutParams layoutParams) {
        layout.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), R.string.beacon_debug_triggered_action_ids_header).getView(), layoutParams);
        mTriggeredActionIdsTV = new AzimovTextView(getActivity());
        layout.addView(mTriggeredActionIdsTV, layoutParams);

        Button triggeredActionIdsClearBtn = new AzimovButton(getActivity());
        triggeredActionIdsClearBtn.setText(R.string.beacon_debug_triggered_action_ids_clear);
        triggeredActionIdsClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again right after the clear request is posted, as with the
                // trigger times button.
                BusProvider.post(new BeaconService.OnDebugClearTriggeredActionIds());
                setTriggeredActionIdsTV();
            }
        });
        layout.addView(triggeredActionIdsClearBtn, layoutParams);
    }

    /**
     * This section has no clear button; it changes only through OnInRangeBeaconActionsChanged
     * events.
     */
    private void initInRangeActionIds(LinearLayout layout, LinearLayout.LayoutParams layoutParams) {
        layout.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), R.string.beacon_debug_in_range_action_ids_header).getView(), layoutParams);
        mInRangeActionIdsTV = new AzimovTextView(getActivity());
        layout.addView(mInRangeActionIdsTV, layoutParams);
    }

    /**
     * Adds a row with two numeric fields and a button, which together edit BeaconService's static
     * trigger count and period in seconds.
     */
    private void initAllowedTriggers(LinearLayout layout, LinearLayout.LayoutParams layoutParams) {
        layout.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), R.string.beacon_debug_allowed_triggers).getView(), layoutParams);

        LinearLayout allowedTriggersLayout = new LinearLayout(getActivity());
        allowedTriggersLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(allowedTriggersLayout, layoutParams);

        TextView allowedTriggerCountLabelTV = new TextView(getActivity());
        allowedTriggerCountLabelTV.setText(R.string.beacon_debug_allowed_triggers_max);
        allowedTriggersLayout.addView(allowedTriggerCountLabelTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText allowedTriggersCountET = new EditText(getActivity());
        // Both fields start from the service's current static values, so the screen shows the
        // limits in use.
        allowedTriggersCountET.setText(Long.toString(BeaconService.sAllowedTriggersCount));
        allowedTriggersCountET.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A width of 0 with weight 1.0 makes the two fields share the row's leftover width
        // equally; the labels and the button keep their natural width.
        allowedTriggersLayout.addView(allowedTriggersCountET, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        TextView allowedTriggerPeriodLabelTV = new TextView(getActivity());
        allowedTriggerPeriodLabelTV.setText(R.string.beacon_debug_allowed_triggers_period);
        allowedTriggersLayout.addView(allowedTriggerPeriodLabelTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText allowedTriggersPeriodET = new EditText(getActivity());
        allowedTriggersPeriodET.setText(Long.toString(BeaconService.sAllowedTriggersPeriodSec));
        allowedTriggersPeriodET.setInputType(InputType.TYPE_CLASS_NUMBER);
        allowedTriggersLayout.addView(allowedTriggersPeriodET, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        Button allowedTriggersBtn = new Button(getActivity());
        allowedTriggersBtn.setText(R.string.beacon_debug_allowed_triggers_change);
        allowedTriggersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE_CLASS_NUMBER keeps out signs and decimals but not empty input or values above
                // Long range; a field that does not parse leaves its limit, and the one after it, as
                // they were.
                try {
                    BeaconService.sAllowedTriggersCount = Long.parseLong(allowedTriggersCountET.getText().toString());
                    BeaconService.sAllowedTriggersPeriodSec = Long.parseLong(allowedTriggersPeriodET.getText().toString());
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        });
        allowedTriggersLayout.addView(allowedTriggersBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the list views here because they already exist after onCreateView but have had no
     * events yet.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTriggeredActionIdsTV();
        setInRangeActionIdsTV();
        setTriggerTimesTV();
    }

    private void setTriggeredActionIdsTV() {
        List<String> triggeredActionIds = BeaconService.getTriggeredActionIds();
        if (triggeredActionIds == null) {
            mTriggeredActionIdsTV.setText("");
        } else {
            mTriggeredActionIdsTV.setText(TextUtils.join(" - ", triggeredActionIds));
        }
    }

    /**
     * Each in-range action is shown by getActionId, so an entry reads like "42", or "42_7" when
     * its deeplink points to event 7 as the current event. The ids are joined with " - ".
     */
    private void setInRangeActionIdsTV() {
        Set<BeaconAction> inRangeActions = BeaconService.getInRangeBeaconActions();
        if (inRangeActions == null) {
            mInRangeActionIdsTV.setText("");
        } else {
            StringBuilder inRangeActionIds = new StringBuilder();
            for (BeaconAction inRangeAction : inRangeActions) {
                if (inRangeActionIds.length() > 0) inRangeActionIds.append(" - ");
                inRangeActionIds.append(inRangeAction.getActionId());
            }
            mInRangeActionIdsTV.setText(inRangeActionIds.toString());
        }
    }

    private void setTriggerTimesTV() {
        List<Date> triggerTimes = BeaconService.getTriggerTimes();
        if (triggerTimes == null) {
            mTriggerTimesTV.setText("");
        } else {
            StringBuilder triggerTimesString = new StringBuilder();
            // "dd.HH:mm:ss" prints the day of the month, then the 24-hour time, for example
            // "05.14:03:09". Locale.US keeps the digits ASCII.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.HH:mm:ss", Locale.US);
            for (Date triggerTime : triggerTimes) {
                // The separator goes before every entry but the first, which gives "a - b - c"
                // with no trailing separator.
                if (triggerTimesString.length() > 0) triggerTimesString.append(" - ");
                triggerTimesString.append(sdf.format(triggerTime));
            }
            mTriggerTimesTV.setText(triggerTimesString.toString());
        }
    }
}
