package com.selbero.azimov.services;

import android.app.Activity;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in with a supported external authentication provider
 */
public class SyncLoginRequestWithExternalAuth extends SyncLoginRequest {
    protected static final String TAG = "XomoAuthRequest";
    /**
     * The separator joins the provider prefix and the external user id into one sso id, e.g.
     * prefix "saml" and user "42" give "saml:::42".
     */
    private static final String SSO_PREFIX_SEPARATOR = ":::";

    private final String mSsoPrefix;

    /**
     * Private so instances are only made through run, which queues them rather than executing
     * directly.
     */
    private SyncLoginRequestWithExternalAuth(String ssoPrefix, Activity con, OnSyncLoginRequest onSyncLoginRequest) {
        super(con, onSyncLoginRequest);
        mSsoPrefix = ssoPrefix;
    }

    /**
     * Authentication via another external authentication provider
     * @param con		context
     * @param ssoPrefix The prefix for the auth provider - various SSO
     * @param onSyncLoginRequest The on syn login request callback
     */
    public static void run(String ssoPrefix, Activity con, OnSyncLoginRequest onSyncLoginRequest) {
        HttpQueue.addTask(new SyncLoginRequestWithExternalAuth(ssoPrefix, con, onSyncLoginRequest));
    }

    /**
     * Get the HTTP post values for the login request to make
     *
     * @return map to get
     */
    @Override
    protected Map<String, Object> getPostValues() {
        Map<String, Object> postValues = new HashMap<String, Object>();

        // Missing external credentials fall back to empty strings, so the sso id still gets built
        // and ends with the separator.
        final Preference prefs = Sync.getExtPreferences(mContext);
        final String userId = prefs.get("external_user_id", "");
        final String userToken = prefs.get("external_token", "");
        // The pid is captured here on each call so the token lookup and the posted pid refer to
        // the same model.
        mPid = Model.getPid();
        String currentToken = Sync.getToken(mContext, mPid);

        final String ssoId = mSsoPrefix + SSO_PREFIX_SEPARATOR + userId;

        // With no stored token this is a fresh login with the external credentials; otherwise the
        // external identity is merged into the existing account.
        if (TextUtils.isEmpty(currentToken)) {
            postValues.put("sso_id", ssoId);
            postValues.put("sso_token", userToken);

            postValues.put("pid", mPid);
            final PrefsGlobal prefsGlobal = PrefsGlobal.getInstance();

            // Get social network ID in order to merge automagically
            String socialNetworkId = prefsGlobal.get("Sync_social_network_id", "");
            // merge_ids is only sent when a social network id has been stored; the id is used as
            // both key and value.
            if (!TextUtils.isEmpty(socialNetworkId)) {
                try {
                    JSONObject mergeIdsJSON = new JSONObject();
                    mergeIdsJSON.put(socialNetworkId, socialNetworkId);
                    postValues.put("merge_ids", mergeIdsJSON.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "getPostValues", e);
                }
            }
        } else {
            // Add the current token
            postValues.put("token", currentToken);

            // Add also external SSO to the map
            try {
                JSONObject mergeIdsJSON = new JSONObject();
                // Here the merge entry maps the sso id to the external token, unlike the login
                // branch which posts them as separate fields.
                mergeIdsJSON.put(ssoId, userToken);
                postValues.put("merge_ids", mergeIdsJSON.toString());
            } catch (JSONException e) {
                Log.e(TAG, "getPostValues", e);
            }
        }

        return postValues;
    }

    /**
     * Called when the request is fully finished
     * @param success	true if it succeeded
     */
    @Override
    protected void onFullyFinished(boolean success, String toastMessage, int errorCode) {
        // The toast message and error code are dropped; the callback always receives zero as its
        // code.
        mOnSyncLoginRequest.onFullyFinished(success, 0);
    }

    /**
     * Called on network error
     */
    @Override
    protected void onNetworkError() {
        mOnSyncLoginRequest.onNetworkError();
    }
}
