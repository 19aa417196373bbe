package com.selbero.azimov.services;

import com.selbero.azimov.Controller;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Live figures of a session from the event API (endpoint session_live_info): the users in the
 * session, its messages and its polls.
 */
public class SessionLiveApi {

    private static SessionLiveApi sInstance;

    /**
     * Receives the live figures of a session.
     */
    public interface OnSessionLiveInfoListener {
        void onSessionLiveInfo(int users, int messages, int polls);

        void onFailed();
    }

    /**
     * @return the instance
     */
    public static SessionLiveApi getInstance() {
        if (sInstance == null) {
            sInstance = new SessionLiveApi();
        }
        return sInstance;
    }

    /**
     * Asks the server for the live figures of the object; the listener is called on the UI thread.
     */
    public void getSessionLiveInfo(DataObject dataObject, final OnSessionLiveInfoListener listener) {
        // Fails at once on the caller's thread, before any request is made.
        if (!EbApiEndpoint.session_live_info.isEnabled()) {
            listener.onFailed();
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        // The object's serial and type are sent as the request values.
        values.put("object_id", dataObject.serial());
        values.put("type", dataObject.getType());
        EbApiRequest.with(Controller.getContext(), EbApiEndpoint.session_live_info)
                .asGet()
                .withValues(values)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject json) {
                        if (success && json != null) {
                            // A figure missing from the answer reads as 0.
                            listener.onSessionLiveInfo(json.optInt("users"), json.optInt("messages"), json.optInt("polls"));
                        } else {
                            listener.onFailed();
                        }
                    }
                })
                .startRequest();
    }
}
