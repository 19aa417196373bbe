package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton service that posts unsynchronised feedback answers and stores the answers the server
 * returns.
 */
public class FeedbackSyncApi {

    protected static FeedbackSyncApi INSTANCE;
    private static final String TAG = "FeedbackSyncApi";
    protected List<FeedbackAnswer> mAnswers;
    protected String mObjectId;
    protected long mFeedbackSet;
    public static final String SYNC_VERSION_PREF_KEY = "FeedbackSyncApi_sync_version";


    public static class FeedbackSent {
    }

    protected FeedbackSyncApi() {
    }

    public static FeedbackSyncApi getInstance() {
        if (INSTANCE == null) {
            try {
                // The class comes from "CONFIG_class_feedback_sync_api". Any failure to create it
                // falls back to the base class.
                Class c = Util.getClassFromSettings("CONFIG_class_feedback_sync_api", FeedbackSyncApi.class);
                INSTANCE = (FeedbackSyncApi) c.newInstance();
            } catch (Exception ex) {
                // fallback
                INSTANCE = new FeedbackSyncApi();
            }
        }
        return INSTANCE;
    }

    /**
     * Retrieve if a confirmation should be shown. Defaults to false.
     */
    public boolean shouldShowConfirmation() {
        return false;
    }

    /**
     * Retrieve if multiple feedback can be sent
     */
    public boolean allowsRepost() {
        return true;
    }

    /**
     * Returns true if the feedback button should be hidden
     * if the feedback has been already synced with the server.
     */
    public boolean hideWhenSynchronized() {
        return false;
    }

    /**
     * Sync all unsynchronized feedback answers
     */
    public void sync(Activity activity, @Nullable final OnFinishListener onFinishListener) {

        // check that the sync is enabled first
        if (!isEnabled()) {
            if (onFinishListener != null) {
                onFinishListener.onFinish(true);
            }
            return;
        }

        // POST data
        Map<String, Object> postValues = new HashMap<>();

        // POST kind
        String target = "event";

        // pid
        String activationId = Model.getPid();

        // values sent to the server
        boolean sent = false;

        // the json data object to post
        JSONObject data = new JSONObject();

        // the _id and answer of each answer posted, marked synchronised once the server has them
        final List<String[]> sentAnswers = new ArrayList<>();

        // legacy support for schedule items only
        if (TextUtils.equals(target, "event")) {

            // get all unsynchronized items and post them
            final JSONArray payload = new JSONArray();
            try {
                Cursor itemsCursor = FeedbackAnswers.getUnSynchronizedItemsCursor();
                boolean pid = true;
                // Any item whose event id differs from the activation id turns off pid mode for
                // the whole batch.
                while (itemsCursor.moveToNext()) {
                    sent = true;
                    JSONObject item = new JSONObject();

                    // target id
                    String event_id = itemsCursor.getString(itemsCursor.getColumnIndex("event_Serial"));
                    item.put("object_id", event_id);

                    // check if pid list or not
                    if (pid) {
                        if (!event_id.equals(activationId)) {
                            pid = false;
                        }
                    }

                    // question serial
                    item.put("question_id", itemsCursor.getString(itemsCursor.getColumnIndex("question_serial")));

                    // timestamp
                    String timestampUTCString = itemsCursor.getString(itemsCursor.getColumnIndex("timestamp"));

                    //timestamp
                    String iso8601Timestamp;
                    // A missing or "0" timestamp is sent as the current time.
                    if (TextUtils.isEmpty(timestampUTCString) || TextUtils.equals(timestampUTCString, "0")) {
                        iso8601Timestamp = DateUtil.DateBuilder.withDateNow().getIso8601String();
                    } else {
                        iso8601Timestamp = DateUtil.DateBuilder.withDateUTC(timestampUTCString).getIso8601String();
                    }
                    item.put("timestamp", iso8601Timestamp);

                    // answer
                    Object answer = itemsCursor.getString(itemsCursor.getColumnIndex("ANSWER"));
                    if (answer == null) {
                        answer = JSONObject.NULL;
                    }
                    item.put("value", answer);

                    // add to array
                    payload.put(item);
                    sentAnswers.add(new String[]{itemsCursor.getString(itemsCursor.getColumnIndex("_id")),
                            itemsCursor.getString(itemsCursor.getColumnIndex("ANSWER"))});
                }
                // The cursor is closed only on the normal path; after an exception it stays open.
                itemsCursor.close();

                // process any final payload
                if (payload.length() > 0) {
                    // The whole batch goes under "pid_list" only when every item belongs to the
                    // activation id, otherwise under "schedule_list".
                    data.put(pid ? "pid_list" : "schedule_list", payload);
                }
            } catch (JSONException ex) {
                Log.e(TAG, "sync", ex);
                sentAnswers.clear();
            } catch (Exception ex) {
                Log.e(TAG, "sync", ex);
                sentAnswers.clear();
            }
        }
        postValues.put("feedback", data.toString());

        // to receive response when sending
        ApiRequest.OnJsonObjectListener jsonObjectListener = new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean status, JSONObject jsonObject) {
                boolean success = status;

                // only want to commit this to the database if we managed to communicate
                // with the server successfully
                if (jsonObject != null && success) {
                    // Marks only the answers sent that have not changed since; any saved after the
                    // payload was built are sent on the next sync.
                    FeedbackAnswers.setSynchronized(sentAnswers);
                    try {
                        JSONObject response_feedback = jsonObject.optJSONObject("feedback");
                        if (response_feedback != null) {
                            FeedbackAnswers.insertFeedbackByType(response_feedback, "pid_list");
                            FeedbackAnswers.insertFeedbackByType(response_feedback, "schedule_list");
                            BusProvider.getInstance().post(new FeedbackAnswers.OnFeedbackChanged());
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "sync", e);
                        // A failure while storing the returned feedback is reported as failure,
                        // although the answers stay marked synchronised.
                        success = false;
                    }
                } else {
                    success = false;
                }

                // post
                if (onFinishListener != null) {
                    onFinishListener.onFinish(success);
                }
            }
        };

        ApiRequest request = EbApiRequest.with(activity, EbApiEndpoint.feedback_sync);
        // With no items, a GET still fetches the server's feedback.
        if (!sent) {
            request.asGet();
        }

        request.withValues(postValues)
               .withJsonObjectListener(jsonObjectListener)
               .withVersionPrefKey(SYNC_VERSION_PREF_KEY)
               .startRequest();
    }

    public boolean isEnabled() {
        return EbApiEndpoint.feedback_sync.isEnabled();
    }

    /**
     * Returns true if auto sync the feedback to the server is enabled
     */
    public boolean isAutoSyncEnabled() {
        // Defaults to whether the endpoint itself is enabled.
        return Settings.getBoolean("CONFIG_feedback_enable_auto_sync", isEnabled());
    }

    /**
     * Helper method to provide app-wide access to the current feedback sync
     * API version.
     */
    public static String getSyncVersion(Context context) {
        return Prefs.getInstance().get(SYNC_VERSION_PREF_KEY, null);
    }

    /**
     * A method to prepare that the answers can be sent in Feedback Service, used primarily in Feedback Activity
     */
    public void setAnswers(List<FeedbackAnswer> answers) {
        mAnswers = answers;
    }

    /**
     * A method to open possibility to change the entity that the feedback is attached to,
     * default behavior should be that the feedback is attached to the object ( eg. Event/EventGroup) that activated / punched in
     */
    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public void setFeedbackSet(long feedbackSet) {
        mFeedbackSet = feedbackSet;
    }
}
