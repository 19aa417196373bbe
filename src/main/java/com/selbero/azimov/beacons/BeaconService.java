/*
 * Android service that turns beacon visit events from the event bus into in-app alerts, and into
 * system notifications when no one handles an alert. start() launches it only when the feature and
 * the user opt-in are both on. onCreate loads the rate-limit settings, registers on the bus, loads
 * the beacon devices, restores the triggered ids and trigger times from preferences, and starts
 * GimbalBeaconsService. Arrival, sighting and departure events go through checkVisitWhen. That
 * method updates the shared in-range set, filters each action by first use, timing, dwell, rate
 * limit and deeplink, then triggerBeaconAction records it and posts a Nav through ReplaceInfoUtil.
 * All beacon state is static and shared with package code through the getters.
 */
package com.selbero.azimov.beacons;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.beacons.gimbal.GimbalBeaconsService;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Umbel;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Logic for handling beacons
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BeaconService extends Service {

    /**
     * User opt-in flag, kept in PrefsGlobal rather than Prefs; doEnable and disable write it, and
     * isUserEnabled reads it.
     */
    private static final String PREF_KEY_ENABLED = "com.selbero.azimov.beacons.PREF_KEY_ENABLED";
    /**
     * Triggered action ids are stored here as one comma-joined string, which
     * loadTriggeredActionIds splits back on commas.
     */
    private static final String PREF_KEY_TRIGGERED_ACTIONS_IDS = "com.selbero.azimov.beacons.PREF_KEY_TRIGGERED_ACTIONS_IDS";
    /**
     * Trigger times are stored here as comma-joined UTC ISO strings; saveTriggerTime appends to
     * them and loadTriggerTimes parses them.
     */
    private static final String PREF_KEY_TRIGGER_TIMESTAMPS = "com.selbero.azimov.beacons.PREF_KEY_TRIGGER_TIMESTAMPS";

    /**
     * Placeholder in an action's fallback message, replaced by the number of in-range venues minus
     * one.
     */
    private static final String TEMPLATE_BEACON_ACTIVE_COUNT = "{:beacon_active_count:}";
    /**
     * Placeholder in an action's regular message, replaced by the live user count fetched from
     * SessionLiveApi.
     */
    private static final String TEMPLATE_RADAR_COUNT = "{:session_live_user_count:}";

    private static final String TAG = "BeaconService";

    /**
     * Beacon devices keyed by the visit identifier; loadBeaconsFromDB replaces the whole map.
     */
    private static Map<String, BeaconDevice> sMapBeaconDevices = new HashMap<>();

    /**
     * Actions currently in range, in insertion order; membership relies on BeaconAction's equals
     * and hashCode.
     */
    private static Set<BeaconAction> sInRangeBeaconActions = new LinkedHashSet<>();

    /**
     * Ids of actions that already fired, so each action triggers once until cleared; stays null
     * until onCreate loads it.
     */
    private static List<String> sTriggeredActionIds;
    /**
     * Times of past triggers, oldest first, as appended; isMaxAllowedTriggersReached scans them
     * from the end.
     */
    private static List<Date> sTriggerTimes;

    /**
     * Rate-limit window in seconds; zero turns the limit off.
     */
    static long sAllowedTriggersPeriodSec;
    /**
     * Maximum number of triggers allowed inside the window; zero turns the limit off.
     */
    static long sAllowedTriggersCount;

    //
    // Event Bus Listeners
    //

    @Subscribe
    public void onPostDatabaseOpen(Model.OnNewDatabaseOpen onNewDatabaseOpen) {
        // Devices come from the database, so a newly opened database needs the map and the limits
        // reloaded.
        loadBeaconsFromDB();
        loadAllowedTriggerSettings();
    }

    @Subscribe
    public void onArrival(OnArrival onArrival) {
        Log.d(TAG, "onArrival " + onArrival.visit);
        checkVisitWhen(onArrival.visit, BeaconAction.ActionWhen.ON_ARRIVAL);
    }

    @Subscribe
    public void onDeparture(OnDeparture onDeparture) {

        Log.d(TAG, "onDeparture " + onDeparture.visit);
        // Departure removes the beacon's actions from the in-range set and can fire ON_DEPARTURE
        // actions.
        checkVisitWhen(onDeparture.visit, BeaconAction.ActionWhen.ON_DEPARTURE);
    }

    @Subscribe
    public void onReceivedSighting(OnReceivedSighting onReceivedSighting) {
        // Every sighting is checked as a dwell event; checkVisitWhen compares the visit's dwell
        // time with each action's minimum.
        checkVisitWhen(onReceivedSighting.visit, BeaconAction.ActionWhen.ON_DWELL_TIME);
    }

    @Subscribe
    public void onDeadEvent(DeadEvent deadEvent) {
        // Otto posts a DeadEvent when no subscriber took an event, so an AlertInfo that no screen
        // displayed ends up here.
        if (deadEvent.event instanceof AlertInfo) {
            Nav nav = ((AlertInfo) deadEvent.event).getNav();
            // Only alerts marked for background display become system notifications; any other
            // unhandled alert is dropped.
            if (nav.isAlertBackgroundEnabled()) {
                showSystemNotification(nav);
            }
        }
    }

    @Subscribe
    public void onDebugClearTriggeredActionIds(OnDebugClearTriggeredActionIds onDebugClearTriggeredActionIds) {
        // Debug hook: afterwards every action counts as first-time again.
        clearTriggeredActions();
    }

    @Subscribe
    public void onDebugClearTriggerTimes(OnDebugClearTriggerTimes onDebugClearTriggerTimes) {
        // Debug hook: empties the rate-limit history.
        clearTriggerTimes();
    }

    //
    // Controller methods
    //

    public static void start() {
        // Starts nothing unless both the feature settings and the user opt-in with Bluetooth on
        // pass.
        if (isEnabled()) {
            Log.d(TAG, "start");
            Controller app = Controller.getInstance();
            app.startService(new Intent(app, BeaconService.class));
        }
    }

    public static void stop() {
        // Stops the service without checking isEnabled.
        Log.d(TAG, "stop");
        Controller app = Controller.getInstance();
        app.stopService(new Intent(app, BeaconService.class));
    }

    public static void enable() {
        Log.d(TAG, "enable");

        // When Bluetooth is off it is switched on first, and the opt-in is saved only once the
        // state broadcast confirms it; on failure the preference is left unchanged.
        if (!isBluetoothEnabled()) {

            Log.d(TAG, "Turning Bluetooth ON");

            flipBluetoothState(new OnFinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    if (success) {
                        Log.d(TAG, "Bluetooth is ON");
                        doEnable();
                    } else {
                        Log.e(TAG, "Couldn't turn Bluetooth ON");
                    }
                }
            });
        } else {
            doEnable();
        }
    }

    protected static void doEnable() {
        // Saves the opt-in and reports it, then calls start(), which checks isEnabled again; if
        // the feature is off the preference is still written but the service does not start.
        Log.d(TAG, "doEnable");
        PrefsGlobal.getInstance().put(PREF_KEY_ENABLED, true);
        GameApi.getInstance().triggerAction(GameActionType.ENABLE_BLUETOOTH);
        Analytics.getInstance().trackEvent("Beacons", "Settings", "Opted In");

        start();
    }

    public static void disable() {
        Log.d(TAG, "disable");
        // Clears the opt-in before stopping, so a later start() stays a no-op until enable runs
        // again.
        PrefsGlobal.getInstance().put(PREF_KEY_ENABLED, false);
        Analytics.getInstance().trackEvent("Beacons", "Settings", "Opted Out");

        stop();
    }

    //
    // Service methods
    //

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        // Rate-limit values are read before registering on the bus because checkVisitWhen uses
        // them.
        loadAllowedTriggerSettings();

        // Registration delivers the @Subscribe methods; onDestroy undoes it.
        BusProvider.getInstance().register(this);
        loadBeaconsFromDB();

        // Restoring persisted state keeps already fired actions and recent trigger times in effect
        // across service restarts.
        sTriggeredActionIds = loadTriggeredActionIds();
        sTriggerTimes = loadTriggerTimes();

        // GimbalBeaconsService is started only when it reports itself enabled; onDestroy stops it
        // under the same check.
        startBeaconProviderServices();
    }

    private void loadAllowedTriggerSettings() {
        // Both values default to 0, which means there is no trigger limit.
        sAllowedTriggersPeriodSec = Settings.getLong("CONFIG_beacon_time_period_allowed_triggers", 0);
        sAllowedTriggersCount = Settings.getLong("CONFIG_beacon_max_number_allowed_triggers", 0);
    }

    private LinkedList<String> loadTriggeredActionIds() {
        LinkedList<String> triggeredActionIds;
        String triggeredActionIdsCsv = Prefs.getInstance().get(PREF_KEY_TRIGGERED_ACTIONS_IDS, null);
        // A null or empty string gives an empty list, and "a1,b2" gives [a1, b2]; String.split
        // drops trailing empty parts.
        if (!TextUtils.isEmpty(triggeredActionIdsCsv)) {
            String[] triggeredActionIdsArray = triggeredActionIdsCsv.split(",");
            triggeredActionIds = new LinkedList<>(Arrays.asList(triggeredActionIdsArray));
        } else {
            triggeredActionIds = new LinkedList<>();
        }
        return triggeredActionIds;
    }

    static List<String> getTriggeredActionIds() {
        // Returns the live list, so callers see later additions and clears.
        return sTriggeredActionIds;
    }

    private void saveTriggeredActionId(String actionId) {
        // A duplicate id is not added again, but the string is still rewritten and
        // OnNewActionTriggered is still posted.
        if (!sTriggeredActionIds.contains(actionId)) {
            sTriggeredActionIds.add(actionId);
        }
        Prefs.getInstance().put(PREF_KEY_TRIGGERED_ACTIONS_IDS, TextUtils.join(",", sTriggeredActionIds));

        BusProvider.getInstance().post(new OnNewActionTriggered());
    }

    private void clearTriggeredActions() {
        sTriggeredActionIds.clear();
        // Stores an empty string rather than removing the key; the loader treats both the same
        // way.
        Prefs.getInstance().put(PREF_KEY_TRIGGERED_ACTIONS_IDS, "");
    }

    static List<Date> getTriggerTimes() {
        // Returns the live list, not a copy.
        return sTriggerTimes;
    }

    private ArrayList<Date> loadTriggerTimes() {
        ArrayList<Date> triggerDates;
        String triggerTimestamps = Prefs.getInstance().get(PREF_KEY_TRIGGER_TIMESTAMPS, null);
        if (!TextUtils.isEmpty(triggerTimestamps)) {
            String[] triggerTimestampsArray = triggerTimestamps.split(",");

            triggerDates = new ArrayList<>(triggerTimestampsArray.length);
            for (String timestamp : triggerTimestampsArray) {
                // Each stored part is parsed as a UTC date, in stored order, so the list stays
                // oldest first.
                triggerDates.add(DateUtil.DateBuilder.withDateUTC(timestamp).getDate());
            }
        } else {
            triggerDates = new ArrayList<>();
        }
        return triggerDates;
    }

    private void saveTriggerTime(Date date) {
        sTriggerTimes.add(date);
        // Appends to the stored string instead of joining the list again; for example stored "T1"
        // becomes "T1,T2".
        String triggerTimestamps = Prefs.getInstance().get(PREF_KEY_TRIGGER_TIMESTAMPS, null);
        if (!TextUtils.isEmpty(triggerTimestamps)) {
            triggerTimestamps += ",";
        } else {
            triggerTimestamps = "";
        }
        triggerTimestamps += DateUtil.DateBuilder.withDate(date).getUtcIsoString();
        Prefs.getInstance().put(PREF_KEY_TRIGGER_TIMESTAMPS, triggerTimestamps);

        BusProvider.getInstance().post(new OnNewTriggerTime());
    }

    private void clearTriggerTimes() {
        sTriggerTimes.clear();
        // Removes the key entirely, so the next load returns an empty list.
        Prefs.getInstance().remove(PREF_KEY_TRIGGER_TIMESTAMPS);
    }

    static Set<BeaconAction> getInRangeBeaconActions() {
        // Returns the live set; changes are announced with OnInRangeBeaconActionsChanged.
        return sInRangeBeaconActions;
    }

    private void loadBeaconsFromDB() {
        Log.d(TAG, "loadBeaconsFromDB");
        sMapBeaconDevices = BeaconDevice.getBeaconDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");

        // Unregistered first so no bus event reaches the service while the provider service is
        // being stopped.
        BusProvider.getInstance().unregister(this);

        stopBeaconProviderServices();
    }

    private void startBeaconProviderServices() {
        if (GimbalBeaconsService.isEnabled()) {
            startService(new Intent(this, GimbalBeaconsService.class));
        }
    }

    private void stopBeaconProviderServices() {
        if (GimbalBeaconsService.isEnabled()) {
            stopService(new Intent(this, GimbalBeaconsService.class));
        }
    }

    //
    // State query methods
    //

    public static boolean isEnabled() {
        // Requires both the remote feature configuration and the user's own opt-in.
        return isFeatureEnabled() && isUserEnabled();
    }

    public static boolean isUserEnabled() {
        // Turning Bluetooth off makes this false without touching the stored opt-in.
        return PrefsGlobal.getInstance().get(PREF_KEY_ENABLED, false) && isBluetoothEnabled();
    }

    public static boolean isFeatureEnabled() {
        boolean result = false;
        // Besides the config flag and provider check, the device must report Bluetooth LE support.
        if (Settings.getBoolean("CONFIG_beacon_all_enable", false)
                && GimbalBeaconsService.isEnabled()
                && Controller.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            // Release and model lists are prefix matches: release "5.1" matches level "5", and
            // model "SM-G900F" matches "SM-G9".
            String[] androidLevels = Settings.getString("CONFIG_beacon_android_levels", "4.4.3,4.4.4,5").split(",");
            String[] devicesNames = Settings.getString("CONFIG_beacon_android_devices", "Nexus 5,SM-G9").split(",");

            // The label lets the first matching model end both loops at once.
            levelLoop:
            for (String androidLevel : androidLevels) {
                if (Build.VERSION.RELEASE.startsWith(androidLevel)) {
                    // split never returns an empty array for an empty string; an empty device
                    // setting yields one empty name, which every model starts with, so all models
                    // match.
                    if (devicesNames.length == 0) {
                        result = true;
                        break;
                    } else {
                        for (String deviceName : devicesNames) {
                            // result is overwritten for each name, so it ends true only if some
                            // model prefix matched for some matching release.
                            result = Build.MODEL.startsWith(deviceName);
                            if (result) {
                                break levelLoop;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    //
    // Bluetooth Helpers
    //

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter.isEnabled();
    }

    private static BluetoothAdapter getBluetoothAdapter() {
        // Uses the application context from Controller, so this works from static calls without a
        // service instance.
        BluetoothManager bluetoothManager =
                (BluetoothManager) Controller.getInstance().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    /**
     * Toggles Bluetooth to the opposite of its current state and reports the outcome through the
     * listener once a state broadcast settles it.
     */
    private static void flipBluetoothState(final OnFinishListener onFinishListener) {

        Controller app = Controller.getInstance();
        Context context = app.getApplicationContext();

        // Captured before toggling; the receiver compares each broadcast with this value.
        final boolean bluetoothEnabled = isBluetoothEnabled();

        BroadcastReceiver bluetoothStateChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra reads as ERROR, which is reported as failure.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Completion is judged against the state captured before the flip: success is
                // reported when Bluetooth reaches the opposite state, failure when it falls back to
                // the state it had. Intermediate TURNING_ON/TURNING_OFF broadcasts are ignored.
                if ((bluetoothEnabled && state == BluetoothAdapter.STATE_OFF) ||
                        (!bluetoothEnabled && state == BluetoothAdapter.STATE_ON)) {
                    onFinishListener.onFinish(true);
                    context.unregisterReceiver(this);
                } else if (state == BluetoothAdapter.ERROR
                        || state == (bluetoothEnabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)) {
                    onFinishListener.onFinish(false);
                    context.unregisterReceiver(this);
                }
            }
        };

        // The receiver is registered before the toggle so the state change broadcast cannot be
        // missed.
        context.registerReceiver(bluetoothStateChanged, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothEnabled) {
            // disable()'s return value is not checked; the outcome arrives only through the
            // receiver.
            bluetoothAdapter.disable();
        } else if (!bluetoothAdapter.enable()) {
            context.unregisterReceiver(bluetoothStateChanged);
            onFinishListener.onFinish(false);
        }
    }

    //
    // Beacon and Action handling
    //

    private void checkVisitWhen(BeaconVisit visit, BeaconAction.ActionWhen actionWhen) {

        // The visit identifier is the key into the device map; an unknown beacon does nothing.
        String beaconMajor = visit.getIdentifier();

        BeaconDevice beaconDevice = sMapBeaconDevices.get(beaconMajor);
        if (beaconDevice != null) {
            List<BeaconAction> beaconActions = beaconDevice.getBeaconActions();
            if ((beaconActions != null) && (beaconActions.size() > 0)) {
                for (BeaconAction beaconAction : beaconActions) {

                    // In-range tracking runs for every action of the device before any trigger
                    // filtering, whatever its when-type or history.
                    processInRangeAction(actionWhen, beaconAction);

                    String actionId = beaconAction.getActionId();
                    boolean firstTimeAction = isFirstTimeAction(actionId);
                    // Example: with a minimum dwell of 60000 ms, a sighting at 45000 ms is skipped
                    // and a later sighting at 60000 ms or more can fire it.
                    if (firstTimeAction
                            && (beaconAction.getWhen() == actionWhen)
                            && ((beaconAction.getWhen() != BeaconAction.ActionWhen.ON_DWELL_TIME
                            || (visit.getDwellTimeInMilli() >= beaconAction.getMinDwellTimeInMilli())))
                            && beaconAction.isOnTime()) {

                        // Check how many alerts have been shown within the allowed period
                        if (!isMaxAllowedTriggersReached()) {
                            // A deeplink that fails validation skips only this action; the others
                            // are still checked.
                            if (!isDeeplinkValid(beaconAction.getDeeplinkUrl())) {
                                continue;
                            }
                            triggerBeaconAction(beaconAction, actionId, beaconMajor);
                        }
                    }
                }
            }
        }
    }

    private boolean isDeeplinkValid(String deeplinkUrl) {

        // URI.create throws IllegalArgumentException for a malformed URL, which is not caught
        // here.
        Nav nav = new Nav(URI.create(deeplinkUrl));

        // Don't allow deep links without badge activation or login with registered attendee info
        if (deeplinkUrl.contains("%7B%3Asxsocial_id%3A%7D")) {
            if (!AttendeeApi.getInstance().isLoggedIn(getApplicationContext()) ||
                    AttendeeApi.getInstance().needsBadgeActivation(getApplicationContext())) {
                return false;
            }
        }

        // Filter "current_event" deeplinks. Current event should return a valid event object.
        if (nav.isCurrentEvent()) {
            if (!(nav.obj() instanceof Event)) {
                return false;
            }
        }

        return true;
    }

    private void processInRangeAction(BeaconAction.ActionWhen actionWhen, BeaconAction beaconAction) {
        // Only actions flagged in range and currently on time are tracked.
        if (beaconAction.isInRange() && beaconAction.isOnTime()) {
            switch (actionWhen) {
                case ON_ARRIVAL:
                case ON_DWELL_TIME:
                    // Arrival and dwell add an action once, and the change event is posted only
                    // when the set actually grows.
                    if (!sInRangeBeaconActions.contains(beaconAction)) {
                        sInRangeBeaconActions.add(beaconAction);
                        BusProvider.post(new OnInRangeBeaconActionsChanged());
                    }
                    break;
                case ON_DEPARTURE:
                    // Departure posts the change event even when the action was not in the set.
                    sInRangeBeaconActions.remove(beaconAction);
                    BusProvider.post(new OnInRangeBeaconActionsChanged());
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isFirstTimeAction(String actionId) {
        return !sTriggeredActionIds.contains(actionId);
    }

    private boolean isMaxAllowedTriggersReached() {
        // A zero period or count turns the limit off.
        if (sAllowedTriggersPeriodSec == 0 || sAllowedTriggersCount == 0) {
            return false;
        }

        Date now = new Date();
        Date date;
        long timeDiff;
        // Multiplied as long, so large second values do not overflow int.
        long holdAlertsInMilli = (sAllowedTriggersPeriodSec * 1000L);

        int triggerTimesSize = sTriggerTimes.size();

        // Walks from newest to oldest; at the first trigger older than the window, the number of
        // newer ones is size - i - 1. Example: window 3600 s, limit 3, times [5 h, 30 min, 20 min,
        // 10 min ago]: i=0 is older, newer = 3, so 3 <= 3 and the limit is reached.
        for (int i = triggerTimesSize - 1; i >= 0; i--) {
            date = sTriggerTimes.get(i);
            timeDiff = now.getTime() - date.getTime();
            // Strictly greater, so a trigger exactly at the window edge still counts as inside.
            if (timeDiff > holdAlertsInMilli) {
                return sAllowedTriggersCount <= (triggerTimesSize - i - 1);
            }
        }
        // All stored triggers fall within the allowed period
        return sAllowedTriggersCount <= triggerTimesSize;
    }

    private void triggerBeaconAction(BeaconAction beaconAction, String actionId, String beaconMajor) {
        Log.d(TAG, "Beacon Triggered " + beaconAction);

        // Recorded first, so the current action no longer counts as first-time when the in-range
        // set is scanned below.
        trackTriggeredActionId(actionId, beaconMajor);

        boolean showMultipleBeaconsAlert = false;

        // The combined alert needs this action in range, more than one in-range action, and at
        // least one other in-range action that has not fired yet.
        if (beaconAction.isInRange() && sInRangeBeaconActions.size() > 1) {

            for (BeaconAction inRangeBeaconAction : sInRangeBeaconActions) {
                if (isFirstTimeAction(inRangeBeaconAction.getActionId())) {
                    showMultipleBeaconsAlert = true;
                    break;
                }
            }
        }

        Nav nav = new Nav(URI.create(beaconAction.getDeeplinkUrl()));
        // The data object from this action's deeplink is used to format both the combined and the
        // single message.
        DataObject dataObject = nav.obj();

        if (showMultipleBeaconsAlert) {
            for (BeaconAction action : sInRangeBeaconActions) {
                // The in-range actions that have not fired yet are recorded as triggered; the
                // current one is already recorded. Each call also stores another trigger time,
                // which counts toward the rate limit.
                if (isFirstTimeAction(action.getActionId())) {
                    // Recording the remaining in-range actions here means they will not fire on
                    // their own later.
                    trackTriggeredActionId(action.getActionId(), beaconMajor);
                }
            }

            String message = beaconAction.getFallbackMessage();

            if (message != null && message.contains(TEMPLATE_BEACON_ACTIVE_COUNT)) {
                Set<Long> inRangeVenues = getInRangeVenues();
                // The count excludes one venue; for example three distinct in-range venues give
                // "2".
                message = message.replace(TEMPLATE_BEACON_ACTIVE_COUNT, Integer.toString(inRangeVenues.size() - 1));
            }

            if (dataObject != null) {
                message = dataObject.formatObjectValues(Controller.getContext(), message, null, false);
            }

            // The combined alert opens the fallback deeplink instead of the action's own deeplink.
            sendInAppNotifEvent(beaconAction.getFallbackDeeplinkUrl(), message, beaconAction.isBackgroundModeEnabled());
        } else {
            String message = beaconAction.getMessage();
            if (dataObject != null) {
                message = dataObject.formatObjectValues(Controller.getContext(), message, null, false);
            }

            // The radar case is asynchronous: the alert is sent later from the SessionLiveApi
            // callback, which formats getMessage again, so the message formatted here is
            // discarded.
            if (message != null && message.contains(TEMPLATE_RADAR_COUNT) && dataObject != null) {
                // Replace radar template with count from server
                getSessionLiveUserCount(beaconAction, dataObject);
            } else {
                sendInAppNotifEvent(beaconAction.getDeeplinkUrl(), message, beaconAction.isBackgroundModeEnabled());
            }
        }
    }

    public static Set<Long> getInRangeVenues() {
        // Venue serials are collected in a set, so several actions pointing at the same venue
        // count once; deeplinks that do not resolve to a Venue are ignored.
        Set<Long> inRangeVenues = new HashSet<>(sInRangeBeaconActions.size());
        for (BeaconAction inRangeBeaconAction : sInRangeBeaconActions) {
            Nav nav = new Nav(URI.create(inRangeBeaconAction.getDeeplinkUrl()));
            DataObject dataObject = nav.obj();
            if (dataObject instanceof Venue) {
                inRangeVenues.add((long) dataObject.serial());
            }
        }
        return inRangeVenues;
    }

    /**
     * Reports the trigger to analytics, tagging and the game API, then saves it; every call adds a
     * trigger time that counts toward the rate limit.
     */
    private void trackTriggeredActionId(String actionId, String beaconMajor) {
        Analytics.getInstance().trackEvent("Beacons", "Triggered", String.format("ID: %s Act: %s", actionId, beaconMajor));
        Umbel.getInstance(getApplicationContext()).tag(new String[]{"iBeacon", String.format("%s,%s", actionId, beaconMajor)});

        HashMap<String, Object> gameActionData = new HashMap<>();
        gameActionData.put("action_id", actionId);

        GameApi.getInstance().triggerAction(GameActionType.BEACON_TRIGGERED, gameActionData);

        // The trigger time is saved before the id, so OnNewTriggerTime is posted before
        // OnNewActionTriggered.
        saveTriggerTime(new Date());
        saveTriggeredActionId(actionId);
    }

    private void getSessionLiveUserCount(final BeaconAction beaconAction, final DataObject dataObject) {
        // Both callbacks lead to an alert; failure passes 0, which selects the fallback message.
        SessionLiveApi.getInstance().getSessionLiveInfo(dataObject, new SessionLiveApi.OnSessionLiveInfoListener() {
            @Override
            public void onSessionLiveInfo(int userCounts, int messagesCount, int pollsCount) {
                replaceUserCountInMessage(userCounts, beaconAction, dataObject);
            }

            @Override
            public void onFailed() {
                replaceUserCountInMessage(0, beaconAction, dataObject);
            }
        });
    }

    private void replaceUserCountInMessage(int userCounts, BeaconAction beaconAction, DataObject dataObject) {
        String newMessage;
        // A positive count replaces the placeholder in the formatted message; zero or less uses
        // the configured fallback text, formatted with the same data object.
        if (userCounts > 0) {
            newMessage = dataObject.formatObjectValues(getApplicationContext(), beaconAction.getMessage(), null, false)
                    .replace(TEMPLATE_RADAR_COUNT, Integer.toString(userCounts));
        } else {
            newMessage = Settings.getString("SEMANTICS_beacon_session_live_user_count_fallback_message", R.string.beacon_session_live_user_count_fallback_message);
            newMessage = dataObject.formatObjectValues(getApplicationContext(), newMessage, null, false);
        }

        // The final text is stored on the action, so its message no longer holds the placeholder
        // afterwards.
        beaconAction.setMessage(newMessage);
        sendInAppNotifEvent(beaconAction.getDeeplinkUrl(), beaconAction.getMessage(), beaconAction.isBackgroundModeEnabled());
    }

    private void sendInAppNotifEvent(String deeplinkUrl, String message, boolean backgroundModeEnabled) {
        // A null or empty message sends no alert.
        if (!TextUtils.isEmpty(message)) {
            Nav nav = new Nav(URI.create(deeplinkUrl));
            nav.setAlertMessage(message);

            // Set default alert title
            String alertTitle = Settings.getString("SEMANTICS_beacon_notification_title", getString(R.string.beacon_notification_title));
            nav.setAlertTitle(alertTitle);

            nav.setAlertBackgroundEnabled(backgroundModeEnabled);

            // The finished Nav goes to ReplaceInfoUtil.post; if no subscriber handles the
            // resulting alert, onDeadEvent may show it as a system notification.
            ReplaceInfoUtil.post(nav);
        }
    }

    private void showSystemNotification(Nav nav) {
        Context context = Controller.getInstance().getApplicationContext();

        int smallIcon = 0;
        if (nav.getAlertPicture() != null) {
            // The alert picture names a drawable resource; a missing name or a lookup result of 0
            // or less falls back to the default beacon icon.
            smallIcon = Reflect.getResourceId(context, "drawable", nav.getAlertPicture());
        }
        if (smallIcon <= 0) {
            smallIcon = R.drawable.ic_beacon_notif;
        }
        String contentTitle = context.getString(R.string.app_name);
        String alertMessage = nav.getAlertMessage();

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(alertMessage);
        bigTextStyle.setBigContentTitle(contentTitle);

        // The id comes from the URL hash, so a later alert for the same deeplink replaces the
        // earlier notification, and the same value serves as the PendingIntent request code.
        int notificationId = nav.urlString(false).hashCode();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setAutoCancel(true)
                .setContentText(alertMessage)
                .setContentIntent(nav.toPendingIntent(notificationId))
                .setStyle(bigTextStyle);

        // The OK button opens its own URL when one is set, otherwise the alert's deeplink.
        if (!TextUtils.isEmpty(nav.getAlertOk())) {
            PendingIntent intent;
            if (!TextUtils.isEmpty(nav.getAlertOkUrl())) {
                intent = new Nav(URI.create(nav.getAlertOkUrl())).toPendingIntent(notificationId);
            } else {
                intent = nav.toPendingIntent(notificationId);
            }
            NotificationCompat.Action okAction = new NotificationCompat.Action(0, nav.getAlertOk(), intent);
            builder.addAction(okAction);
        }

        // The cancel button follows the same rule as OK, using the cancel URL when one is set.
        if (!TextUtils.isEmpty(nav.getAlertCancel())) {
            PendingIntent intent;
            if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
                intent = new Nav(URI.create(nav.getAlertCancelUrl())).toPendingIntent(notificationId);
            } else {
                intent = nav.toPendingIntent(notificationId);
            }

            NotificationCompat.Action cancelAction = new NotificationCompat.Action(0, nav.getAlertCancel(), intent);
            builder.addAction(cancelAction);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    //
    // Event Bus - Trigger Classes
    //

    public static class OnArrival {
        /**
         * The payload of an arrival event; the same visit object is passed on to checkVisitWhen.
         */
        public BeaconVisit visit;

        public OnArrival(BeaconVisit visit) {
            super();
            this.visit = visit;
        }
    }

    public static class OnReceivedSighting {
        /**
         * The payload of a sighting event; its dwell time is checked against each ON_DWELL_TIME
         * action's minimum.
         */
        public BeaconVisit visit;

        public OnReceivedSighting(BeaconVisit visit) {
            super();
            this.visit = visit;
        }
    }

    public static class OnDeparture {
        /**
         * The payload of a departure event.
         */
        public BeaconVisit visit;

        public OnDeparture(BeaconVisit visit) {
            super();
            this.visit = visit;
        }
    }

    /**
     * Posted each time a triggered id is saved, even when the id was already stored.
     */
    public static class OnNewActionTriggered {
    }

    /**
     * Posted each time a trigger time is appended.
     */
    public static class OnNewTriggerTime {
    }

    /**
     * Posting this clears the triggered ids in a running service.
     */
    public static class OnDebugClearTriggeredActionIds {
    }

    /**
     * Posting this clears the stored trigger times in a running service.
     */
    public static class OnDebugClearTriggerTimes {
    }

    /**
     * Posted when the in-range set gains an action, and on every departure of a tracked action.
     */
    public static class OnInRangeBeaconActionsChanged {
    }
}
