package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A request to the sync server that authenticates with the stored token of the user, sent as the
 * "Authorization: Token &lt;token&gt;" header when a token is stored.
 */
public abstract class XomoApiHttpRequestWithToken extends HttpRequest {

    protected Context mContext;
    protected String mPid;

    /**
     * @param context the context; the request is bound to the current event
     */
    public XomoApiHttpRequestWithToken(Context context) {
        mContext = context;
        // The pid is taken once, when the request is built. A request queued before the event
        // changes still uses the old event's token.
        mPid = Model.getPid();
    }

    @Override
    protected boolean onSendHeaders(HttpURLConnection connection) throws IOException {
        // The parent headers go first. The token is read at send time, so a token saved after the
        // request was queued is still used.
        boolean handled = super.onSendHeaders(connection);
        String token = Sync.getToken(mContext, mPid);
        // With a null or empty token no Authorization header is sent, and the request goes out
        // without authentication.
        if (!TextUtils.isEmpty(token)) {
            connection.setRequestProperty("Authorization", "Token " + token);
        }
        return handled;
    }
}
