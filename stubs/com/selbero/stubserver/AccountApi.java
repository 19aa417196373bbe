/*
 * Stand-in server part, not part of the app: the sync server's account APIs (login, token refresh,
 * profile and its update with the tags, favorites sync, feedback sync, session registration, the
 * attendee data and the live figures of a session) and the client flavour's attendee API (profile
 * with the personal schedule and meetings, session (un)registration).
 * The real servers cannot be reached here. It keeps the accounts, tokens, favorites, answers and
 * registrations it is sent and answers from them. External sign-in (sso_id) cannot be checked
 * without the provider, so it is always refused.
 *
 * Settings (sample event): API_live_authenticate_url = <base>/account/live_authenticate,
 * API_live_profile_url, API_favorite_sync_url, API_feedback_sync_url the same way,
 * API_register_for_sessions_url, API_attendee_data_url, API_session_live_info_url =
 * <base>/session_live/session_live_info, API_citrix_host = <base>/citrix. The sample account is
 * attendee@example.com with the password "azimov" (attendee 1, original serial A-1001), who has one
 * meeting with attendee A-1002.
 */
package com.selbero.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi implements StubServer.Api {

    /** Seconds a token stays valid. */
    public static final int TOKEN_SECONDS = 3600;

    /** One user of the server. */
    public static final class Account {
        final String password;
        final JSONObject user;
        /** list (schedule_list, ...) -> object_id -> {object_id, value, timestamp, version} */
        final Map<String, Map<Long, JSONObject>> favorites = new LinkedHashMap<>();
        /** list/object_id/question_id -> {object_id, question_id, value, timestamp, version} */
        final Map<String, JSONObject> answers = new LinkedHashMap<>();
        final TreeSet<String> registrations = new TreeSet<>();
        /** the client flavour's meetings of the account, as its attendee API answers them */
        final JSONArray meetings = new JSONArray();
        int version;

        Account(String password, JSONObject user) {
            this.password = password;
            this.user = user;
        }
    }

    private static AccountApi sCurrent;

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Account> mTokens = new LinkedHashMap<>();
    private final Map<String, Account> mRefreshTokens = new LinkedHashMap<>();

    public AccountApi() {
        reset();
    }

    /** @return the instance the running server answers from (tests read and seed its state) */
    public static AccountApi current() {
        return sCurrent;
    }

    /** Forgets every token, favorite, answer and registration and keeps only the sample account. */
    public synchronized void reset() {
        mAccounts.clear();
        mTokens.clear();
        mRefreshTokens.clear();
        try {
            addAccount("attendee@example.com", "azimov", new JSONObject()
                    .put("attendee_serial", 1)
                    .put("original_serial", "A-1001")
                    .put("name", "Alex Attendee")
                    .put("email", "attendee@example.com")
                    .put("subtitle", "Selbero Events")
                    .put("badge_activated", true)
                    .put("attendee_list_permission", true)
                    .put("action_connections_permission", true)
                    .put("roles", new JSONArray().put("attendee"))
                    .put("tags", new JSONArray().put("11")))
                    .meetings.put(new JSONObject()
                            .put("meeting_title", "Partner meeting with Initech")
                            .put("meeting_location", "Lighthouse Terrace")
                            .put("meeting_start_time", "2027-03-10 19:00:00+0000")
                            .put("meeting_end_time", "2027-03-10 19:30:00+0000")
                            .put("meeting_attendees", new JSONArray().put("A-1002")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds an account; the user object is what a login answers as "user". */
    public synchronized Account addAccount(String username, String password, JSONObject user) {
        Account account = new Account(password, user);
        mAccounts.put(username, account);
        return account;
    }

    /** @return the session ids the account is registered for */
    public synchronized List<String> registrations(String username) {
        return new ArrayList<>(mAccounts.get(username).registrations);
    }

    /** @return the stored favorite {value, timestamp} of one object, or null */
    public synchronized JSONObject favorite(String username, String list, long objectId) {
        Map<Long, JSONObject> items = mAccounts.get(username).favorites.get(list);
        return items == null ? null : items.get(objectId);
    }

    /** @return the stored answer of one question, or null */
    public synchronized JSONObject answer(String username, String list, String objectId, String questionId) {
        return mAccounts.get(username).answers.get(list + "/" + objectId + "/" + questionId);
    }

    /** Stores a favorite as if another device had sent it. */
    public synchronized void putFavorite(String username, String list, long objectId, int value, String timestamp) throws JSONException {
        Account account = mAccounts.get(username);
        storeFavorite(account, list, new JSONObject().put("object_id", objectId).put("value", value).put("timestamp", timestamp));
    }

    /** Makes every token given so far expire (the refresh tokens stay valid). */
    public synchronized void expireTokens() {
        mTokens.clear();
    }

    @Override
    public void register(StubServer server) {
        sCurrent = this;
        server.handle("/account/", request -> {
            synchronized (AccountApi.this) {
                try {
                    String name = request.path.substring("/account/".length());
                    if (name.equals("live_authenticate")) {
                        return authenticate(request);
                    }
                    Account account = accountOf(request);
                    if (account == null) {
                        return StubServer.Response.json(401, "{\"message\":\"Not logged in\"}");
                    }
                    switch (name) {
                        case "live_profile":
                            return profile(request, account);
                        case "favorite_sync":
                            return favoriteSync(request, account);
                        case "feedback_sync":
                            return feedbackSync(request, account);
                        case "register_for_sessions":
                            return registerForSessions(request, account);
                        case "attendee_data":
                            return attendeeData(request);
                        default:
                            return StubServer.Response.text(404, "No API " + name);
                    }
                } catch (JSONException e) {
                    return StubServer.Response.json(400, JSONObject.quote(String.valueOf(e)));
                }
            }
        });
        server.handle("/session_live/", request -> {
            synchronized (AccountApi.this) {
                try {
                    return sessionLiveInfo(request);
                } catch (JSONException | NumberFormatException e) {
                    return StubServer.Response.json(400, JSONObject.quote(String.valueOf(e)));
                }
            }
        });
        server.handle("/citrix/", request -> {
            synchronized (AccountApi.this) {
                try {
                    return citrix(request);
                } catch (JSONException e) {
                    return StubServer.Response.json(400, JSONObject.quote(String.valueOf(e)));
                }
            }
        });
    }

    /** The account of the "Authorization: Token ..." header or of the "token" value. */
    Account accountOf(StubServer.Request request) {
        String header = request.header("Authorization");
        String token = header != null && header.startsWith("Token ") ? header.substring(6) : request.param("token");
        return token == null ? null : mTokens.get(token);
    }

    private StubServer.Response authenticate(StubServer.Request request) throws JSONException {
        Account account = null;
        if (request.param("sso_id") != null || request.param("merge_ids") != null) {
            return StubServer.Response.json(401, "{\"message\":\"External sign-in is not available\"}");
        } else if (request.param("refresh") != null) {
            account = mRefreshTokens.get(request.param("refresh"));
        } else if (request.param("username") != null) {
            Account candidate = mAccounts.get(request.param("username"));
            if (candidate != null && candidate.password.equals(request.param("password"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return StubServer.Response.json(401, "{\"message\":\"Wrong username or password\"}");
        }
        mRefreshTokens.values().remove(account);
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        mTokens.put(token, account);
        mRefreshTokens.put(refresh, account);
        return StubServer.Response.json(new JSONObject()
                .put("token", token)
                .put("refresh_token", refresh)
                .put("expires_in", TOKEN_SECONDS)
                .put("user", account.user).toString());
    }

    /** GET: the profile; POST "profile": merges the sent values (a badge code links the badge). */
    private StubServer.Response profile(StubServer.Request request, Account account) throws JSONException {
        String sent = request.param("profile");
        if (sent != null) {
            JSONObject values = new JSONObject(sent);
            for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                account.user.put(key, values.get(key));
            }
            if (values.optString("badge_code").length() > 0) {
                account.user.put("badge_activated", true);
            }
        }
        return StubServer.Response.json(new JSONObject().put("user", account.user).toString());
    }

    private static int versionOf(StubServer.Request request) {
        try {
            return Integer.parseInt(request.param("version"));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Keeps the newer of the stored and the sent item (ISO 8601 UTC timestamps compare as text). */
    private static void storeFavorite(Account account, String list, JSONObject item) throws JSONException {
        Map<Long, JSONObject> items = account.favorites.computeIfAbsent(list, k -> new LinkedHashMap<>());
        long objectId = item.getLong("object_id");
        JSONObject stored = items.get(objectId);
        if (stored == null || stored.optString("timestamp").compareTo(item.optString("timestamp")) <= 0) {
            items.put(objectId, new JSONObject().put("object_id", objectId).put("value", item.getInt("value"))
                    .put("timestamp", item.optString("timestamp")).put("version", ++account.version));
        }
    }

    /** Stores the sent favorites and answers every item changed since the client's version. */
    private StubServer.Response favoriteSync(StubServer.Request request, Account account) throws JSONException {
        int since = versionOf(request);
        if (request.param("favorites") != null) {
            JSONObject sent = new JSONObject(request.param("favorites"));
            for (java.util.Iterator<String> lists = sent.keys(); lists.hasNext(); ) {
                String list = lists.next();
                JSONArray items = sent.getJSONArray(list);
                for (int i = 0; i < items.length(); i++) {
                    storeFavorite(account, list, items.getJSONObject(i));
                }
            }
        }
        JSONObject favorites = new JSONObject();
        for (Map.Entry<String, Map<Long, JSONObject>> list : account.favorites.entrySet()) {
            JSONArray changed = new JSONArray();
            for (JSONObject item : list.getValue().values()) {
                if (item.getInt("version") > since) {
                    changed.put(new JSONObject().put("object_id", item.getLong("object_id"))
                            .put("value", item.getInt("value")).put("timestamp", item.getString("timestamp")));
                }
            }
            favorites.put(list.getKey(), changed);
        }
        return StubServer.Response.json(new JSONObject().put("version", String.valueOf(account.version))
                .put("favorites", favorites).toString());
    }

    /** Stores the sent answers and answers every answer changed since the client's version. */
    private StubServer.Response feedbackSync(StubServer.Request request, Account account) throws JSONException {
        int since = versionOf(request);
        if (request.param("feedback") != null) {
            JSONObject sent = new JSONObject(request.param("feedback"));
            for (java.util.Iterator<String> lists = sent.keys(); lists.hasNext(); ) {
                String list = lists.next();
                JSONArray items = sent.getJSONArray(list);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String key = list + "/" + item.getString("object_id") + "/" + item.getString("question_id");
                    account.answers.put(key, new JSONObject().put("list", list)
                            .put("object_id", item.get("object_id")).put("question_id", item.get("question_id"))
                            .put("value", item.opt("value")).put("timestamp", item.optString("timestamp"))
                            .put("version", ++account.version));
                }
            }
        }
        JSONObject feedback = new JSONObject().put("pid_list", new JSONArray()).put("schedule_list", new JSONArray());
        for (JSONObject answer : account.answers.values()) {
            if (answer.getInt("version") > since) {
                feedback.getJSONArray(answer.getString("list")).put(new JSONObject()
                        .put("object_id", answer.get("object_id")).put("question_id", answer.get("question_id"))
                        .put("value", answer.opt("value")).put("timestamp", answer.get("timestamp")));
            }
        }
        return StubServer.Response.json(new JSONObject().put("version", String.valueOf(account.version))
                .put("feedback", feedback).toString());
    }

    /** Registers (or, with cancel=1, unregisters) the session original_serial. */
    private StubServer.Response registerForSessions(StubServer.Request request, Account account) throws JSONException {
        String session = request.param("original_serial");
        if (session == null) {
            return StubServer.Response.json(400, "{\"message\":\"No session\"}");
        }
        if ("1".equals(request.param("cancel"))) {
            account.registrations.remove(session);
        } else {
            account.registrations.add(session);
        }
        return StubServer.Response.json(new JSONObject().put("registrations", new JSONArray(account.registrations)).toString());
    }

    /** The profile of the account whose attendee_serial is the "serial" value. */
    private StubServer.Response attendeeData(StubServer.Request request) {
        for (Account account : mAccounts.values()) {
            if (String.valueOf(account.user.optLong("attendee_serial", -1)).equals(request.param("serial"))) {
                return StubServer.Response.json(account.user.toString());
            }
        }
        return StubServer.Response.json(404, "{\"message\":\"No such attendee\"}");
    }

    /** users: the accounts that have the session ("object_id") as a favorite; no messages or polls here. */
    private StubServer.Response sessionLiveInfo(StubServer.Request request) throws JSONException {
        int users = 0;
        for (Account account : mAccounts.values()) {
            Map<Long, JSONObject> items = account.favorites.get("schedule_list");
            JSONObject item = items == null ? null : items.get(Long.parseLong(request.param("object_id")));
            if (item != null && item.getInt("value") >= 1) {
                users++;
            }
        }
        return StubServer.Response.json(new JSONObject().put("users", users).put("messages", 0).put("polls", 0).toString());
    }

    /** The client flavour's API: the account is the e-mail with the attendee's original serial as password. */
    private StubServer.Response citrix(StubServer.Request request) throws JSONException {
        Account account = mAccounts.get(request.param("email"));
        if (account == null || !account.user.optString("original_serial").equals(request.param("password"))) {
            return StubServer.Response.json(new JSONObject().put("successful", "no").put("error", "Unknown attendee").toString());
        }
        if (request.path.endsWith("/session_reg_command.php")) {
            String session = request.param("agenda_session_id");
            if ("unregister".equals(request.param("action"))) {
                account.registrations.remove(session);
            } else {
                account.registrations.add(session);
            }
        } else if (!request.path.endsWith("/attendee_xml_data.php")) {
            return StubServer.Response.text(404, "No API " + request.path);
        }
        JSONArray sessions = new JSONArray();
        for (String session : account.registrations) {
            sessions.put(new JSONObject().put("agenda_session_id", session));
        }
        JSONObject schedule = new JSONObject()
                .put("sessions", new JSONObject().put("session", sessions))
                .put("agenda_sessions", new JSONObject().put("agenda", new JSONArray()))
                .put("meetings", new JSONObject().put("meeting", account.meetings));
        return StubServer.Response.json(new JSONObject().put("successful", "yes")
                .put("personal_schedule", schedule).toString());
    }
}
