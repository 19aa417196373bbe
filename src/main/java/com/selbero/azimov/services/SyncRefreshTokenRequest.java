package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.debug.DebugManager;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is called as the case where the user is already logged in and we need to refresh the profile
 * rather than have the user login again, as he will have already before
 */
public class SyncRefreshTokenRequest extends XomoApiHttpRequestWithToken {
    protected static final String TAG = "com.selbero.azimov.services.SyncRefreshTokenRequest";

    /**
     * Finish listener for posting this back to the user
     */
    private OnSyncFinishListener mOnFinishListener;

    /**
     * We created the instance in this way as we may wish to override it at some point
     * @param con                  context
     * @param onFinishListener on finish listener
     */
    public static void run(Context con, OnSyncFinishListener onFinishListener) {
        try {
            // The class comes from settings so a subclass can supply its own static createRequest;
            // this class is the default.
            Class<?> refreshTokenClass = Util.getClassFromSettings("CONFIG_favorite_sync_refreshtoken_class", SyncRefreshTokenRequest.class);

            // Try invoke via reflection
            Method methodCreateRequest = refreshTokenClass.getDeclaredMethod("createRequest", Context.class, OnSyncFinishListener.class);
            // A null receiver works because createRequest is static.
            methodCreateRequest.invoke(null, con, onFinishListener);
        } catch (Exception e) {
            Log.e(TAG, "run", e);
            // Any reflection failure, including an exception thrown inside the invoked method,
            // falls back to this class's request.
            createRequest(con, onFinishListener);
        }
    }

    /**
     * Create the instance and pass it to the queue
     * @param con                  context
     * @param onFinishListener on finish
     */
    private static void createRequest(Context con, OnSyncFinishListener onFinishListener) {
        HttpQueue.addTask(new SyncRefreshTokenRequest(con, onFinishListener));
    }

    /**
     * Constructor
     * @param con             context
     * @param onFinishListener callback
     */
    public SyncRefreshTokenRequest(Context con, OnSyncFinishListener onFinishListener) {
        super(con);
        mOnFinishListener = onFinishListener;
    }

    /**
     * Return the URI to query
     *
     * @return uri
     */
    @Override
    public String uri() {
        return EbApiEndpoint.live_authenticate.getUrl();
    }

    /**
     * Get the HTTP post values for the refresh request to make
     *
     * @return map to get
     */
    @Override
    protected Object onWrite() throws IOException {
        // Create the map
        Map<String, Object> postValues = new HashMap<String, Object>(2);
        // Both the refresh token and the current token are sent for the same pid.
        postValues.put("refresh", Sync.getRefreshToken(mContext, mPid));
        postValues.put("token", Sync.getToken(mContext, mPid));

        // Add the UAID to keep in sync on sync
        String apid = UrbanAirship.getApid(mContext);
        // ua_id is left out when no push channel id is available.
        if (!TextUtils.isEmpty(apid)) {
            postValues.put("ua_id", apid);
        }

        return postValues;
    }

    /**
     * On reading, this needs to capture the reading from the HTTP response
     * and return any output that needs to be collected
     *
     * @param connection the HTTP connection to read from
     */
    @Override
    protected void onRead(HttpURLConnection connection) throws IOException {
        // Get the error
        String error = errorResponse();

        // If no error then it was successful
        if (TextUtils.isEmpty(error)) {
            // Read the response
            String authResponseSync = readString(connection);

            try {
                // Try to parse the response
                JSONObject response = new JSONObject(authResponseSync);

                // Save the profile
                SyncLoginRequest.saveProfile(mContext, response, mPid, connection);

                // Success
                onFullyFinished(true, 0);
            } catch (JSONException e) {
                Log.e(TAG, "onRead", e);
                // A body that cannot be parsed counts as failure, with zero rather than the HTTP
                // code.
                onFullyFinished(false, 0);
            }
        } else {
            try {
                // Error bodies may be JSON with a message field or plain text; either way only the
                // log changes.
                String message = new JSONObject(error).getString("message");
                Log.i(TAG, "failed=" + message);
            } catch (JSONException jsonEx) {
                Log.i(TAG, "failed=" + error);
            }

            onFullyFinished(false, 0);
        }
    }

    /**
     * On finish, for multi-threaded, an interface listener may be used
     *
     * @param successful
     */
    @Override
    protected void onFinish(boolean successful) {
        // If failed in anyway, finish this as well
        if (!successful) {
            // Failed transfers report the real response code so callers can spot HTTP 401.
            onFullyFinished(false, getResponseCode());
        }
    }

    /**
     * This is called to finish the sync job fully
     */
    protected void onFullyFinished(boolean success, int responseCode) {
        if (mOnFinishListener != null) {
            mOnFinishListener.onFinish(success, responseCode);
        }
    }

    /**
     * This configures the connection
     * @param connection   connection
     */
    @Override
    protected void onConfigureConnection(HttpURLConnection connection) {
        super.onConfigureConnection(connection);

        // This will attempt SSL public key pinning
        String sslPublicKey =  mContext.getString(R.string.eb_endpoint_pin);
        // Pinning applies only with a non-empty pin string, an HTTPS connection, pinning enabled
        // in the debug manager and a non-debug build.
        if (!TextUtils.isEmpty(sslPublicKey) && connection instanceof HttpsURLConnection
                && DebugManager.getInstance().isSslPinningEnabled() && !Util.isDebugBuild()) {
            HttpsURLConnection sslConnection = (HttpsURLConnection)connection;
            try {
                // If the TLS context cannot be built the error is logged and the connection keeps
                // its default socket factory.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManager[] trustManagerArray = {new PublicKeyPinningTrustManager(sslPublicKey)};
                sslContext.init(null, trustManagerArray, null);
                sslConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "onConfigureConnection", e);
            } catch (KeyManagementException e) {
                Log.e(TAG, "onConfigureConnection", e);
            }
        }
    }
}
