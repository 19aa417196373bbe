package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store of the sync server credentials of the user: the token, the refresh token and its expiry,
 * and the user data the server sent, kept per event (pid). The external login values live in
 * the app-wide preferences.
 */
public class Sync {

    public static final String PREF_TOKEN = "Sync_token";
    public static final String PREF_REFRESH_TOKEN = "Sync_refresh_token";
    public static final String PREF_TOKEN_EXPIRE = "Sync_token_expire";
    public static final String PREF_USER_DATA = "Sync_user_data";

    private static final String[] EXT_KEYS = {"external_username", "external_user_id", "external_token",
            "external_user_picture_url", "external_user_profile_name", "Sync_username"};

    /**
     * @return the preferences of the sync values of the given event
     */
    public static SharedPreferences getSharedPrefs(Context context, String pid) {
        // One preferences file per event. For example, pid "42" uses "Sync_42".
        return context.getSharedPreferences("Sync_" + pid, Context.MODE_PRIVATE);
    }

    /**
     * @return the store of the external login values (app-wide)
     */
    public static Preference getExtPreferences(Context context) {
        return PrefsGlobal.getInstance();
    }

    /**
     * @return the token of the given event, or null when none is stored
     */
    public static String getToken(Context context, String pid) {
        return getSharedPrefs(context, pid).getString(PREF_TOKEN, null);
    }

    /**
     * @return the refresh token of the given event, or null when none is stored
     */
    public static String getRefreshToken(Context context, String pid) {
        return getSharedPrefs(context, pid).getString(PREF_REFRESH_TOKEN, null);
    }

    /**
     * @return true when a token is stored for the current event
     */
    public static boolean containsToken(Context context) {
        // An empty token counts as none.
        return !TextUtils.isEmpty(getToken(context, Model.getPid()));
    }

    /**
     * @return the expiry of the current token in milliseconds since the epoch, 0 when unknown
     */
    public static long getTokenExpire(Context context) {
        // Reads the current event, unlike getToken, which takes a pid.
        return getSharedPrefs(context, Model.getPid()).getLong(PREF_TOKEN_EXPIRE, 0);
    }

    /**
     * @return true when the external login stored a user id
     */
    public static boolean containsExtUserId(Context context) {
        // An absent id reads as "" and counts as none.
        return !TextUtils.isEmpty(getExtPreferences(context).get("external_user_id", ""));
    }

    /**
     * Stores the token, the refresh token and the expiry of the given event.
     *
     * @param expire the expiry in milliseconds since the epoch
     */
    public static void saveToken(Context context, String pid, String token, String refreshToken, long expire) {
        // apply() makes the values visible at once and writes them to disk later. A null token or
        // refresh token removes that key.
        getSharedPrefs(context, pid).edit()
                .putString(PREF_TOKEN, token)
                .putString(PREF_REFRESH_TOKEN, refreshToken)
                .putLong(PREF_TOKEN_EXPIRE, expire)
                .apply();
    }

    /**
     * @return the user data the server sent for the current event, or an empty object
     */
    public static JSONObject getUserData(Context context) {
        String data = getSharedPrefs(context, Model.getPid()).getString(PREF_USER_DATA, null);
        try {
            // Stored text that does not parse also gives an empty object, so callers' opt reads
            // fall back to their defaults.
            return data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Stores the user data of the given event.
     */
    public static void saveUserData(Context context, String pid, JSONObject userData) {
        // userData must not be null.
        getSharedPrefs(context, pid).edit().putString(PREF_USER_DATA, userData.toString()).apply();
    }

    /**
     * Removes the credentials and user data of the current event and the external login values.
     */
    public static void clear(Context context) {
        // Only the current event's file is cleared; other events keep their tokens. The external
        // keys are app-wide, so they go for every event.
        getSharedPrefs(context, Model.getPid()).edit().clear().apply();
        PrefsGlobal prefs = PrefsGlobal.getInstance();
        for (String key : EXT_KEYS) {
            prefs.remove(key);
        }
    }

    /**
     * @return the top filter of the user, -1 (all) when the server gave none
     */
    public static int getTopFilter() {
        // Also -1 when "top_filter" is not a number.
        return getUserData(Controller.getContext()).optInt("top_filter", -1);
    }
}
