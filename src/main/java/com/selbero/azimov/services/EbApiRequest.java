package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.message.EbApiEndpoint;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;

/**
 * An {@link ApiRequest} to an endpoint of the event API. It sends the pid and authenticates with
 * the stored token of the user ("Authorization: Token &lt;token&gt;").
 */
public class EbApiRequest extends ApiRequest {

    protected EbApiRequest(Context context, String uri) {
        super(context, uri);
        // Every request carries the pid. onSendHeaders uses mPid to choose the token.
        withPid();
    }

    /**
     * Create a new request to the given endpoint
     *
     * @param context  the context
     * @param endpoint the endpoint
     * @return the request
     */
    public static EbApiRequest with(Context context, EbApiEndpoint endpoint) {
        return new EbApiRequest(context, endpoint.getUrl());
    }

    /**
     * Adds the role of the user as the URL parameter "role" when the user has exactly one role.
     *
     * @return this
     */
    public EbApiRequest withUniqueRoleAsUrlParam() {
        JSONArray roles = Sync.getUserData(mContext).optJSONArray("roles");
        // With exactly one role, "…/list?x=1" becomes "…/list?x=1&role=speaker" and "…/list"
        // becomes "…/list?role=speaker". With no roles or several, the URI stays unchanged.
        if (roles != null && roles.length() == 1 && !TextUtils.isEmpty(mUri)) {
            mUri += (mUri.contains("?") ? "&" : "?") + "role=" + Uri.encode(roles.optString(0));
        }
        return this;
    }

    @Override
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        // The base headers go first, and their result is passed on unchanged.
        boolean handled = super.onSendHeaders(conn);
        String token = Sync.getToken(mContext, mPid);
        // Without a stored token the request goes out with no Authorization header.
        if (!TextUtils.isEmpty(token)) {
            conn.setRequestProperty("Authorization", "Token " + token);
        }
        return handled;
    }
}
