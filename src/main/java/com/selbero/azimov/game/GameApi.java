/*
 * Keeps one GameApi per current pid (as returned by Model.getPid) and serves the game's tabs, the
 * user's global stats and the leaderboard. Each getter starts a request to the server, then
 * returns what is held in memory, else the copy cached in Prefs, else an empty value. A successful
 * response is stored in Prefs, parsed into the field and announced on the Otto bus. User actions
 * are checked against the action map built from the tabs and written as pending rows through
 * GameUserAction. syncGameUserActions then sends those rows to the server in one batch and marks
 * them synchronised on success.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.GameUserAction;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main API class
 */
public class GameApi {
    private static final String TAG = GameApi.class.getName();
    /**
     * Prefs keys holding the raw JSON of the last successful responses; they are read back only
     * while the matching in-memory field is still null.
     */
    private static final String PREF_GAME_TABS_JSON_ARRAY = "PREF_GAME_TABS_JSON_ARRAY";
    private static final String PREF_LEADERBOARD_JSON_ARRAY = "PREF_LEADERBOARD_JSON_ARRAY";
    private static final String PREF_GAME_USER_GLOBAL_STATS = "PREF_GAME_USER_GLOBAL_STATS";
    /**
     * Prefix for per-index nav keys: a NAV_ITEM whose data has index 3 is recorded under
     * PREF_MENU_ITEM_CLICKED3.
     */
    private static final String PREF_MENU_ITEM_CLICKED = "PREF_MENU_ITEM_CLICKED";
    /**
     * Keyed by pid, so each pid keeps its own tabs, stats, leaderboard and action map; nothing
     * here removes an entry.
     */
    protected static Map<String, GameApi> INSTANCES_PER_PID = new HashMap<String, GameApi>();
    private ArrayList<GameTab> mGameTabs;
    /**
     * Lowercased action keys mapped to their definitions, rebuilt on every tabs parse; while it is
     * null every action type except CODE counts as disabled.
     */
    private Map<String, GameAction> mAvailableActions;
    private GameUserGlobalStats mGameUserGlobalStats;
    private ArrayList<GameLeader> mLeaderboard;
    // the ids of the actions sent whose answer has not come yet, which a sync started meanwhile leaves out
    private final Set<Integer> mSendingIds = Collections.synchronizedSet(new HashSet<Integer>());

    //-------------------------
    // Constructor/Singleton
    //-------------------------

    protected GameApi() {
    }

    /**
     * The instance is created lazily for the current pid from the class named by the
     * CONFIG_class_game_api setting. Any exception during lookup, instantiation or the cast falls
     * back to a plain GameApi. Later calls for the same pid return that same object.
     */
    public static GameApi getInstance() {
        final String currentPid = Model.getPid();
        if (!INSTANCES_PER_PID.containsKey(currentPid)) {
            GameApi api = null;
            try {
                Class<?> clazz = Util.getClassFromSettings("CONFIG_class_game_api", GameApi.class);
                api = (GameApi) clazz.newInstance();

            } catch (Exception ex) {
                api = new GameApi();
            }

            INSTANCES_PER_PID.put(currentPid, api);
        }

        return INSTANCES_PER_PID.get(currentPid);
    }

    //-------------------------
    // Tabs
    //-------------------------

    public ArrayList<GameTab> getTabs() {
        // A refresh is requested on every call; a failed or empty response leaves the current tabs
        // and their Prefs copy untouched.
        final Context context = Controller.getContext();
        EbApiRequest.with(context, EbApiEndpoint.action_get_sections)
                .asGet()
                .withJsonArrayListener(new ApiRequest.OnJsonArrayListener() {
                    @Override
                    public void onJsonArrayReady(boolean success, JSONArray jsonArray) {
                        // An empty array is ignored, so a blank answer never replaces tabs that
                        // were already known.
                        if (success && jsonArray != null && jsonArray.length() != 0) {
                            saveTabsJSONArrayInPrefs(jsonArray);
                            mGameTabs = parseTabsFromJSONArray(jsonArray, true);
                        }
                    }
                }).startRequest();

        // The Prefs copy is used only when nothing is in memory yet, and this parse posts no bus
        // events.
        if (mGameTabs == null) {
            JSONArray jsonArray = loadTabsJSONArrayFromPrefs();
            if (jsonArray != null) {
                mGameTabs = parseTabsFromJSONArray(jsonArray, false);
            }
        }

        // Callers always get a non-null list, empty when neither the server nor Prefs has produced
        // tabs.
        if (mGameTabs == null) {
            mGameTabs = new ArrayList<GameTab>();
        }

        return mGameTabs;
    }

    private void saveTabsJSONArrayInPrefs(JSONArray jsonArray) {
        final Prefs prefs = Prefs.getInstance();
        prefs.put(PREF_GAME_TABS_JSON_ARRAY, jsonArray.toString());
    }

    private JSONArray loadTabsJSONArrayFromPrefs() {
        JSONArray jsonArray = null;
        final Prefs prefs = Prefs.getInstance();
        if (prefs.contains(PREF_GAME_TABS_JSON_ARRAY)) {
            try {
                jsonArray = new JSONArray(prefs.get(PREF_GAME_TABS_JSON_ARRAY, null));
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing tabs JSON array from prefs", e);
            }
        }

        return jsonArray;
    }

    /**
     * Each object goes through GameTabFactory, and tabs it returns null for are skipped.
     * mAvailableActions becomes the union of the actions of every GameTabActions tab, and a key
     * shared by two tabs keeps the later tab's action. With sendOttoEvents, one OnGameTabUpdated
     * is posted per tab, followed by a single OnGameTabsUpdated.
     */
    private ArrayList<GameTab> parseTabsFromJSONArray(JSONArray jsonArray, boolean sendOttoEvents) {
        final ArrayList<GameTab> gameTabs = new ArrayList<GameTab>(jsonArray.length());
        // The map is replaced before parsing starts, so after a JSONException it holds only the
        // actions of the tabs read before the failing entry.
        mAvailableActions = new HashMap<String, GameAction>();

        // A JSONException ends the loop; the tabs parsed so far are still returned, but
        // OnGameTabsUpdated is not posted.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject tabJSONObject = jsonArray.getJSONObject(i);
                GameTab gameTab = GameTabFactory.makeGameTab(tabJSONObject);
                if (gameTab != null) {
                    if (gameTab instanceof GameTabActions) {
                        mAvailableActions.putAll(((GameTabActions) gameTab).getAvailableActions());
                    }
                    gameTabs.add(gameTab);
                    if (sendOttoEvents) {
                        BusProvider.getInstance().post(new OnGameTabUpdated(gameTab));
                    }
                }
            }
            if (sendOttoEvents) {
                BusProvider.getInstance().post(new OnGameTabsUpdated(gameTabs));
            }
        } catch (JSONException ex) {
            Log.e(TAG, "error parsing action_get_sections JSON", ex);
        }
        return gameTabs;
    }

    //-------------------------
    // User Stats
    //-------------------------

    public GameUserGlobalStats getUserGlobalStats() {
        // Follows the same pattern as getTabs: a refresh is requested, then the in-memory stats,
        // the Prefs copy or empty stats are returned in that order.
        final Context context = Controller.getContext();
        EbApiRequest.with(context, EbApiEndpoint.action_get_rank)
                .withUniqueRoleAsUrlParam()
                .asGet()
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                        if (success && jsonObject != null) {
                            onReceiveGameUserGlobalStats(jsonObject);
                        }
                    }
                }).startRequest();

        if (mGameUserGlobalStats == null) {
            mGameUserGlobalStats = loadGameUserGlobalStatsFromPrefs();
        }

        // empty
        if (mGameUserGlobalStats == null) {
            mGameUserGlobalStats = new GameUserGlobalStats();
        }

        return mGameUserGlobalStats;
    }

    /**
     * The field is updated and persisted before the event is posted, so a subscriber that calls
     * getUserGlobalStats meanwhile sees the new object rather than the old one.
     */
    private void onReceiveGameUserGlobalStats(JSONObject jsonObject) {
        mGameUserGlobalStats = new GameUserGlobalStats(jsonObject);
        saveGameUserGlobalStatsToPrefs(jsonObject);
        BusProvider.getInstance().post(new OnGameUserGlobalStatsChanged(mGameUserGlobalStats));
    }

    /**
     * Returns null when the key is absent or the stored JSON fails to parse; getUserGlobalStats
     * then substitutes empty stats.
     */
    private GameUserGlobalStats loadGameUserGlobalStatsFromPrefs() {
        final Prefs prefs = Prefs.getInstance();
        GameUserGlobalStats userGlobalStats = null;
        if (prefs.contains(PREF_GAME_USER_GLOBAL_STATS)) {
            try {
                userGlobalStats = new GameUserGlobalStats(new JSONObject(prefs.get(PREF_GAME_USER_GLOBAL_STATS, "{}")));
            } catch (JSONException ex) {
            }
        }

        return userGlobalStats;
    }

    private void saveGameUserGlobalStatsToPrefs(JSONObject jsonObject) {
        final Prefs prefs = Prefs.getInstance();
        prefs.put(PREF_GAME_USER_GLOBAL_STATS, jsonObject.toString());
    }

    //-------------------------
    // Leaderboard
    //-------------------------

    public ArrayList<GameLeader> getLeaderboard() {
        final Context context = Controller.getContext();
        final HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("show_names", "1");
        EbApiRequest.with(context, EbApiEndpoint.action_leaderboard)
                .withUniqueRoleAsUrlParam()
                .asGet()
                .withValues(values)
                .withJsonArrayListener(new ApiRequest.OnJsonArrayListener() {
                    @Override
                    public void onJsonArrayReady(boolean success, JSONArray jsonArray) {
                        // Unlike tabs, an empty array is accepted here and replaces both the
                        // cached and in-memory leaderboard.
                        if (success && jsonArray != null) {
                            saveLeaderboardToPrefs(jsonArray);
                            mLeaderboard = parseLeaderboardJSONArray(jsonArray);
                            BusProvider.getInstance().post(new OnLeaderboardUpdated(mLeaderboard));
                        }
                    }
                }).startRequest();

        if (mLeaderboard == null) {
            JSONArray jsonArray = loadLeaderboardJSONArrayFromPrefs();
            if (jsonArray != null) {
                mLeaderboard = parseLeaderboardJSONArray(jsonArray);
            }
        }

        if (mLeaderboard == null) {
            mLeaderboard = new ArrayList<GameLeader>();
        }

        return mLeaderboard;
    }

    private JSONArray loadLeaderboardJSONArrayFromPrefs() {
        JSONArray jsonArray = null;
        final Prefs prefs = Prefs.getInstance();
        if (prefs.contains(PREF_LEADERBOARD_JSON_ARRAY)) {
            try {
                jsonArray = new JSONArray(prefs.get(PREF_LEADERBOARD_JSON_ARRAY, null));
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing leaderboard JSON array from prefs", e);
            }
        }

        return jsonArray;
    }

    private void saveLeaderboardToPrefs(JSONArray jsonArray) {
        final Prefs prefs = Prefs.getInstance();
        prefs.put(PREF_LEADERBOARD_JSON_ARRAY, jsonArray.toString());
    }

    /**
     * optJSONObject yields null for an entry that is not an object, and that null is passed to
     * GameLeader as is, so the list has one element per array entry.
     */
    private ArrayList<GameLeader> parseLeaderboardJSONArray(JSONArray jsonArray) {
        final ArrayList<GameLeader> leaderboard = new ArrayList<GameLeader>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject leaderJSONObject = jsonArray.optJSONObject(i);
            final GameLeader gameLeader = new GameLeader(leaderJSONObject);
            leaderboard.add(gameLeader);
        }

        return leaderboard;
    }

    //-------------------------
    // Actions
    //-------------------------

    public void triggerAction(final GameActionType actionType) {
        // The overloads below all end in the three-argument triggerAction, which hands the work to
        // a new thread.
        triggerAction(actionType, null);
    }

    public void triggerActionWithDataObject(GameActionType actionType, DataObject dataObject) {
        triggerActionWithDataObject(actionType, dataObject, null);
    }

    /**
     * The hash entry holds the first seven characters of MathUtil.md5(ext) and is merged into the
     * data built from dataObject.
     */
    public void triggerActionWithDataExt(final GameActionType actionType, final DataObject dataObject, final String ext) {
        Map<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("hash", MathUtil.md5(ext).substring(0, 7));
        triggerActionWithDataObject(actionType, dataObject, extraData);
    }

    /**
     * dataObject must be non-null. Its serial and display type are put under serial and type, and
     * extraData is merged afterwards, so extra entries with those keys overwrite them.
     */
    public void triggerActionWithDataObject(final GameActionType actionType, final DataObject dataObject, Map<String, Object> extraData) {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("serial", dataObject.serial());
        data.put("type", dataObject.getDetailsDisplayType());
        if (extraData != null) {
            data.putAll(extraData);
        }
        triggerAction(actionType, data);
    }

    public void triggerAction(final GameActionType actionType, final Map<String, Object> data) {
        triggerAction(actionType, data, null);
    }

    /**
     * Each call starts a new thread, so the checks, the database write and any sync run off the
     * caller's thread. The listener is invoked only when a sync request succeeds. A filtered
     * action, APP_OPEN, no connection, a failed request or nothing left to send leaves it
     * uncalled.
     */
    public void triggerAction(final GameActionType actionType, final Map<String, Object> data, final OnFinishResultListener<String> onFinishListener) {
        new Thread() {
            @Override
            public void run() {
                triggerActionAsync(actionType, data, onFinishListener);
            }
        }.start();
    }

    /**
     * Checks run in this order: the global switch, whether the action is known from the tabs, the
     * usage cap, then per-index nav deduplication. Any failed check returns silently without
     * storing the action.
     */
    private void triggerActionAsync(final GameActionType actionType, final Map<String, Object> data, final OnFinishResultListener<String> onFinishListener) {
        final Context context = Controller.getContext();

        // make sure actions are enabled
        if (!isEnabled()) {
            return;
        }

        // first check if the certain action is enabled
        if (!isGameActionTypeEnabled(actionType)) {
            return;
        }

        // check if the action has been used max times
        if (isGameActionMaxUsageReached(actionType)) {
            return;
        }

        // nav uses
        if (actionType == GameActionType.NAV_ITEM) {
            // NAV_ITEM needs non-null data with an index entry. The flag is written before the
            // action is stored and is never cleared here, so each index is rewarded once per Prefs
            // store.
            final Prefs prefs = Prefs.getInstance();
            final String prefKey = PREF_MENU_ITEM_CLICKED + data.get("index");
            if (prefs.contains(prefKey)) {
                return;
            }
            prefs.put(prefKey, true);
        }

        // write the action to the user actions pool
        GameUserAction.addGameUserAction(actionType, data);

        // send the game user actions asynchronously
        if (actionType != GameActionType.APP_OPEN && NetworkUtil.isInternetConnected(context)) {
            // APP_OPEN is only stored; it goes out with the next sync started by another action or
            // by sync().
            syncGameUserActions(onFinishListener);
        }
    }

    /**
     * An action is capped only when it has both maxUses and user data and its count is at least
     * maxUses, e.g. maxUses 5 with count 5 blocks it. While tabs are unknown, nothing is capped.
     */
    private boolean isGameActionMaxUsageReached(GameActionType actionType) {
        if (mAvailableActions == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device locale, so keys match the
        // server's lowercase keys even under locales with special casing rules.
        GameAction action = mAvailableActions.get(actionType.toString().toLowerCase(Locale.US));
        if (action != null
                && action.getMaxUses() != null
                && action.getUserData() != null
                && action.getUserData().getCount() >= action.getMaxUses()) {
            return true;
        }

        return false;
    }

    /**
     * All three must hold: the CONFIG_actions_enabled setting (true when unset), a logged-in
     * attendee, and the action_connections permission.
     */
    private boolean isEnabled() {
        return Settings.getBoolean("CONFIG_actions_enabled", true)
                && AttendeeApi.getInstance().isLoggedIn(Controller.getContext())
                && Restrictions.getInstance().isAllowed(Controller.getContext(), Restrictions.Permission.action_connections);
    }

    private boolean isGameActionTypeEnabled(GameActionType actionType) {
        // && binds tighter than ||, so CODE passes even before any tabs are parsed, while every
        // other type needs its lowercased key in mAvailableActions.
        return actionType == GameActionType.CODE || mAvailableActions != null && mAvailableActions.keySet().contains(actionType.toString().toLowerCase(Locale.US));
    }

    public void sync() {
        if (isEnabled()) {
            // Tabs are refreshed first because they rebuild the action map used by the checks in
            // triggerActionAsync.
            getTabs(); // populate categories and actions
            syncGameUserActions(null); // sync
        }
    }

    /**
     * synchronized so two threads never build a batch from the same rows at once. mSendingIds
     * covers the wider gap and keeps rows out of a new batch until the previous request has
     * answered.
     */
    private synchronized void syncGameUserActions(final OnFinishResultListener<String> onFinishListener) {
        final Context context = Controller.getContext();
        // Every pending row not already on its way is sent in one request. Column order is fixed:
        // id, type, data JSON, UTC datetime.
        final Cursor unsyncedGameUserActions = GameUserAction.getAllUnSynchronised();

        // The cursor is closed on every exit path: here, in the finally block, and after the early
        // return below.
        if (unsyncedGameUserActions.getCount() == 0) {
            closeUnsyncedCursor(unsyncedGameUserActions);
            return;
        }

        try {
            final List<Integer> unsyncedGameUserActionsIds = new ArrayList<Integer>(unsyncedGameUserActions.getCount());
            final JSONArray actionsJSONArray = new JSONArray();
            while (unsyncedGameUserActions.moveToNext()) {
                final int actionCursorId = unsyncedGameUserActions.getInt(0);
                // Rows already sent and still awaiting an answer are skipped, so an action is
                // never sent in two requests at once.
                if (mSendingIds.contains(actionCursorId)) {
                    continue;
                }
                final String actionCursorType = unsyncedGameUserActions.getString(1);
                final String actionCursorData = unsyncedGameUserActions.getString(2);
                final String actionCursorDateTime = unsyncedGameUserActions.getString(3);
                JSONObject action = new JSONObject();
                action.put("key", actionCursorType.toLowerCase(Locale.US));
                // A null or empty data column means the action JSON carries no data key at all.
                if (!TextUtils.isEmpty(actionCursorData)) {
                    action.put("data", new JSONObject(actionCursorData));
                }
                // The stored UTC datetime string is parsed and re-emitted in ISO 8601 form for the
                // server.
                action.put("timestamp", DateUtil.iso8601FromDateTime(DateUtil.datetime_from_utc(actionCursorDateTime)));

                actionsJSONArray.put(action);
                unsyncedGameUserActionsIds.add(actionCursorId);
            }
            // When every pending row is already in flight, nothing is sent; the finally block
            // still closes the cursor.
            if (unsyncedGameUserActionsIds.isEmpty()) {
                return;
            }
            // The ids are marked before the request starts, so a sync that runs while this request
            // is pending skips them.
            mSendingIds.addAll(unsyncedGameUserActionsIds);

            final HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("actions", actionsJSONArray.toString());
            EbApiRequest.with(context, EbApiEndpoint.action_add_actions)
                    .withUniqueRoleAsUrlParam()
                    .withValues(values)
                    .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                        @Override
                        public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                            // On failure the rows stay unsynchronised and are sent again by a
                            // later sync once their ids are released below.
                            if (success && jsonObject != null) {
                                // set all sync to true
                                GameUserAction.setSynchronised(unsyncedGameUserActionsIds);
                                // populate the global user stats
                                if (jsonObject.has("rank")) {
                                    onReceiveGameUserGlobalStats(jsonObject.optJSONObject("rank"));
                                }
                                if (onFinishListener != null) {
                                    final JSONArray requestArray = jsonObject.optJSONArray("request");
                                    // With exactly one request entry, the listener gets true when
                                    // it has no error key, along with its info text. Any other
                                    // count gives it null and null.
                                    if (requestArray != null && requestArray.length() == 1) {
                                        final JSONObject request = requestArray.optJSONObject(0);
                                        onFinishListener.onFinish(!request.has("error"), request.optString("info"));
                                    } else {
                                        onFinishListener.onFinish(null, null);
                                    }
                                }
                            }
                            // This runs for success and failure alike, so the ids become eligible
                            // for later batches either way.
                            mSendingIds.removeAll(unsyncedGameUserActionsIds);
                        }
                    })
                    .startRequest();

        } catch (JSONException e) {
            // A malformed stored data string aborts the whole batch; because mSendingIds is
            // updated only after the loop, no ids are left marked.
            Log.e(TAG, "Error when building the game actions JSON payload", e);
        } finally {
            closeUnsyncedCursor(unsyncedGameUserActions);
        }
    }

    /**
     * Close errors are logged and swallowed so they never escape from syncGameUserActions.
     */
    private void closeUnsyncedCursor(Cursor unsyncedGameUserActions) {
        try {
            unsyncedGameUserActions.close();
        } catch (Exception ex) {
            Log.e(TAG, "syncGameUserActions close", ex);
        }
    }

    //-------------------------
    // Misc
    //-------------------------

    public GameAction getGameActionByKey(String key) {
        // getTabs may fill the map from the Prefs copy; if nothing is known, an empty map makes
        // every key return null.
        if (mAvailableActions == null) {
            getTabs();
        }

        if (mAvailableActions == null) {
            mAvailableActions = new HashMap<String, GameAction>();
        }

        return mAvailableActions.get(key);
    }

}
