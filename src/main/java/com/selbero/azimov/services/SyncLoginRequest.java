package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in to the sync server (endpoint live_authenticate) and stores the answered token
 * and profile through {@link Sync}.
 */
public class SyncLoginRequest extends XomoApiHttpRequestWithToken {
    private static final String TAG = "SyncLoginRequest";

    /**
     * Callback of a login request.
     */
    public interface OnSyncLoginRequest {

        /**
         * Called when the server could not be reached.
         */
        void onNetworkError();

        /**
         * Called when the server has answered.
         *
         * @param loggedIn true if the user is now logged in
         * @param code     the HTTP response code of a refused login, else 0
         */
        void onFullyFinished(boolean loggedIn, int code);
    }

    /**
     * May stay null; onFullyFinished and onNetworkError check it before calling back.
     */
    protected OnSyncLoginRequest mOnSyncLoginRequest;
    private String mUsername;
    private String mPassword;

    public SyncLoginRequest(Activity context, OnSyncLoginRequest onSyncLoginRequest) {
        super(context);
        mOnSyncLoginRequest = onSyncLoginRequest;
    }

    public SyncLoginRequest(Activity context, String username, String password, OnSyncLoginRequest onSyncLoginRequest) {
        this(context, onSyncLoginRequest);
        mUsername = username;
        mPassword = password;
    }

    /**
     * Queues a login with a username and a password.
     */
    public static void run(Activity context, String username, String password, OnSyncLoginRequest onSyncLoginRequest) {
        // The request runs later on a worker thread of the queue, not on the calling thread.
        HttpQueue.addTask(new SyncLoginRequest(context, username, password, onSyncLoginRequest));
    }

    @Override
    public String uri() {
        return EbApiEndpoint.live_authenticate.getUrl();
    }

    /**
     * @return the values posted to the login endpoint
     */
    protected Map<String, Object> getPostValues() {
        Map<String, Object> postValues = new HashMap<String, Object>();
        postValues.put("username", mUsername);
        postValues.put("password", mPassword);
        // mPid is the event that was current when this request was built, so the login and the
        // token saved from it belong to that event.
        postValues.put("pid", mPid);
        // The "ua_id" key is posted only when an apid exists; a null or empty apid leaves the key
        // out.
        String apid = UrbanAirship.getApid(mContext);
        if (!TextUtils.isEmpty(apid)) {
            postValues.put("ua_id", apid);
        }
        return postValues;
    }

    @Override
    protected Object onWrite() throws IOException {
        return getPostValues();
    }

    @Override
    protected void onRead(HttpURLConnection connection) throws IOException {
        try {
            // The profile is stored before the listener hears of success, so the listener can
            // already read the new token.
            JSONObject response = new JSONObject(readString(connection));
            saveProfile(mContext, response, mPid, connection);
            onFullyFinished(true, null, 0);
        } catch (JSONException e) {
            // An answer that is not JSON counts as a refused login and reports the response code.
            Log.e(TAG, "onRead", e);
            onFullyFinished(false, null, getResponseCode());
        }
    }

    @Override
    protected void onFinish(boolean success) {
        // Success is reported from onRead, so only failures are handled here. A code of 0 or below
        // means no HTTP answer arrived.
        if (!success) {
            int code = getResponseCode();
            if (code <= 0) {
                onNetworkError();
            } else {
                String message = errorResponse();
                try {
                    // A JSON error body gives its "message" text; any other body is passed on as
                    // it stands.
                    message = new JSONObject(message).optString("message", message);
                } catch (Exception e) {
                    // the error body is plain text
                }
                onFullyFinished(false, message, code);
            }
        }
    }

    /**
     * Called once the login has been answered.
     *
     * @param success      true if the user is logged in
     * @param toastMessage the server's message on a refused login, else null
     * @param errorCode    the HTTP response code of a refused login, else 0
     */
    protected void onFullyFinished(boolean success, String toastMessage, int errorCode) {
        if (!success) {
            Log.i(TAG, "login refused " + errorCode + ": " + toastMessage);
        }
        if (mOnSyncLoginRequest != null) {
            mOnSyncLoginRequest.onFullyFinished(success, errorCode);
        }
    }

    /**
     * Called when the server could not be reached.
     */
    protected void onNetworkError() {
        if (mOnSyncLoginRequest != null) {
            mOnSyncLoginRequest.onNetworkError();
        }
    }

    /**
     * Stores what the server answered to a login or a token refresh: "token", "refresh_token",
     * "expires_in" (seconds) and the "user" object. Values it leaves out are kept.
     *
     * @param context    the context
     * @param response   the answer of the server
     * @param pid        the event the answer belongs to
     * @param connection the connection the answer came on
     */
    public static void saveProfile(Context context, JSONObject response, String pid, HttpURLConnection connection) {
        // A key that is missing from the answer keeps the stored value, so a refresh that returns
        // only "token" leaves the refresh token as it was.
        String token = response.optString("token", Sync.getToken(context, pid));
        String refreshToken = response.optString("refresh_token", Sync.getRefreshToken(context, pid));
        long expire = Sync.getSharedPrefs(context, pid).getLong(Sync.PREF_TOKEN_EXPIRE, 0);
        if (response.has("expires_in")) {
            // "expires_in" is in seconds and is added to the current time in milliseconds. For
            // example, 3600 gives now + 3,600,000 ms. Without the key the stored expiry stays, or
            // 0 if none was stored.
            expire = System.currentTimeMillis() + response.optLong("expires_in") * 1000L;
        }
        Sync.saveToken(context, pid, token, refreshToken, expire);

        // A "user" value that is missing or is not an object leaves the stored user data as it is.
        JSONObject user = response.optJSONObject("user");
        if (user != null) {
            Sync.saveUserData(context, pid, user);
        }
        // This runs after both the token and the user data are stored.
        AttendeeApi.getInstance().onProfileSaved();
    }
}
