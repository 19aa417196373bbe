/*
 * Stand-in server part, not part of the app: the game server. The real one cannot be reached here.
 * It holds one tab of actions with their points and limits, the codes that can be entered, and
 * each player's counts and points (the sample event's other players are seeded), and answers the
 * tabs, the rank and the leaderboard from them. Posted actions are counted and score their points;
 * a player is the account of the request's token (AccountApi).
 *
 * Settings (sample event): API_action_get_sections_url = <base>/game/action_get_sections, and
 * API_action_get_rank_url, API_action_leaderboard_url, API_action_add_actions_url the same way.
 */
package com.selbero.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActionsApi implements StubServer.Api {

    /** The codes that score when entered, with their points. */
    static final Map<String, Integer> CODES = new LinkedHashMap<>();

    static {
        CODES.put("WELCOME", 25);
        CODES.put("KEYNOTE", 40);
    }

    /** key -> the action's JSON as the tabs answer it (without "user") */
    private final Map<String, JSONObject> mActions = new LinkedHashMap<>();
    private JSONArray mTabActions;
    /** player name -> points */
    private final Map<String, Integer> mPoints = new LinkedHashMap<>();
    /** player name -> action key -> count */
    private final Map<String, Map<String, Integer>> mCounts = new LinkedHashMap<>();

    private static GameActionsApi sCurrent;

    public GameActionsApi() {
        try {
            JSONObject bluetooth = action("enable_bluetooth", "Bluetooth on", "Turn Bluetooth on to find the beacons.", 10, 1);
            mTabActions = new JSONArray()
                    .put(action("code", "Codes", "Enter the codes you find around the event.", null, null))
                    .put(action("nav_item", "Explorer", "Open the screens of the app.", 5, 10))
                    .put(action("about_rate", "Rate the app", "Rate the app in the store.", 10, 1))
                    .put(action("about_send_feedback", "Feedback", "Send us your feedback.", 10, 1))
                    .put(action("beacon_triggered", "Beacon hunter", "Visit the beacons at the venue.", 20, 5)
                            .put("children", new JSONArray().put(bluetooth)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    /** @return the instance the running server answers from (tests reset it) */
    public static GameActionsApi current() {
        return sCurrent;
    }

    /** Forgets every player's counts and points but the seeded players'. */
    public synchronized void reset() {
        mCounts.clear();
        mPoints.clear();
        mPoints.put("Ada Lovelace", 120);
        mPoints.put("Grace Hopper", 40);
    }

    private JSONObject action(String key, String label, String desc, Integer value, Integer maxUses) throws JSONException {
        JSONObject action = new JSONObject().put("key", key).put("label", label).put("desc", desc)
                .put("picture_url", StubServer.SAMPLE_BASE + "/files/game/" + key + ".png");
        if (value != null) {
            action.put("value", value);
        }
        if (maxUses != null) {
            action.put("max_uses", maxUses);
        }
        mActions.put(key, action);
        return action;
    }

    @Override
    public void register(StubServer server) {
        sCurrent = this;
        server.handle("/game/", request -> {
            AccountApi accounts = AccountApi.current();
            AccountApi.Account account = accounts == null ? null : accounts.accountOf(request);
            if (account == null) {
                return StubServer.Response.json(401, "{\"message\":\"Not logged in\"}");
            }
            String player = account.user.optString("name");
            synchronized (this) {
                if (request.path.endsWith("/action_get_sections")) {
                    return StubServer.Response.json(sections(player).toString());
                } else if (request.path.endsWith("/action_get_rank")) {
                    return StubServer.Response.json(rank(player).toString());
                } else if (request.path.endsWith("/action_leaderboard")) {
                    return StubServer.Response.json(leaderboard("1".equals(request.param("show_names"))).toString());
                } else if (request.path.endsWith("/action_add_actions")) {
                    return StubServer.Response.json(addActions(player, new JSONArray(request.param("actions"))).toString());
                }
            }
            return StubServer.Response.text(404, "no such game call");
        });
    }

    private JSONArray sections(String player) throws JSONException {
        JSONArray actions = new JSONArray();
        for (int i = 0; i < mTabActions.length(); i++) {
            actions.put(withUser(player, new JSONObject(mTabActions.getJSONObject(i).toString())));
        }
        return new JSONArray().put(new JSONObject().put("type", "actions").put("title", "Challenges")
                .put("locked_picture_url", StubServer.SAMPLE_BASE + "/files/game/locked.png")
                .put("actions", actions));
    }

    /** Adds the player's "user" {count} to an action and its children that the player did. */
    private JSONObject withUser(String player, JSONObject action) throws JSONException {
        Integer count = counts(player).get(action.getString("key"));
        if (count != null) {
            action.put("user", new JSONObject().put("count", count));
        }
        JSONArray children = action.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            withUser(player, children.getJSONObject(i));
        }
        return action;
    }

    private Map<String, Integer> counts(String player) {
        Map<String, Integer> counts = mCounts.get(player);
        if (counts == null) {
            counts = new LinkedHashMap<>();
            mCounts.put(player, counts);
        }
        return counts;
    }

    private List<String> ranking() {
        List<String> players = new ArrayList<>(mPoints.keySet());
        players.sort((a, b) -> mPoints.get(b) - mPoints.get(a));
        return players;
    }

    private JSONObject rank(String player) throws JSONException {
        JSONObject rank = new JSONObject().put("total", mPoints.size());
        if (mPoints.containsKey(player)) {
            rank.put("points", mPoints.get(player)).put("rank", ranking().indexOf(player) + 1);
        }
        return rank;
    }

    private JSONArray leaderboard(boolean showNames) throws JSONException {
        JSONArray leaders = new JSONArray();
        List<String> players = ranking();
        for (int i = 0; i < players.size(); i++) {
            leaders.put(new JSONObject().put("rank", i + 1).put("points", mPoints.get(players.get(i)))
                    .put("name", showNames ? players.get(i) : ""));
        }
        return leaders;
    }

    /** Counts each posted action that is known and under its limit, and scores its points. */
    private JSONObject addActions(String player, JSONArray actions) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < actions.length(); i++) {
            JSONObject posted = actions.getJSONObject(i);
            String key = posted.optString("key");
            JSONObject action = mActions.get(key);
            Integer points = action == null ? null : (action.has("value") ? action.getInt("value") : 0);
            if ("code".equals(key)) {
                JSONObject data = posted.optJSONObject("data");
                points = data == null ? null : CODES.get(data.optString("code").trim().toUpperCase());
            }
            Map<String, Integer> counts = counts(player);
            int count = counts.containsKey(key) ? counts.get(key) : 0;
            if (points == null) {
                results.put(new JSONObject().put("error", "unknown").put("info", "This code is not valid."));
            } else if (action.has("max_uses") && count >= action.getInt("max_uses")) {
                results.put(new JSONObject().put("error", "max_uses").put("info", "You already did this."));
            } else {
                counts.put(key, count + 1);
                mPoints.put(player, (mPoints.containsKey(player) ? mPoints.get(player) : 0) + points);
                results.put(new JSONObject().put("info", "+" + points + " points!"));
            }
        }
        return new JSONObject().put("rank", rank(player)).put("request", results);
    }
}
