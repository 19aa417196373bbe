package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The account of the attendee on the sync server: login, logout, the profile and its update, and
 * the rights the server gave. The instance class comes from the setting
 * "CONFIG_class_attendee_api" (default {@link AttendeeApiWithUsernamePassword}).
 */
public class AttendeeApi {
    private static final String TAG = "AttendeeApi";

    /**
     * This is created on the first getInstance call and kept for the life of the process.
     */
    private static AttendeeApi sInstance;

    private Profile mProfile;
    /**
     * Only one login can be pending. A second call to login(FragmentActivity, ...) replaces the
     * listener of the first.
     */
    private OnAttendeeActivatedListener mLoginListener;

    /**
     * Bus event posted after the user has logged in or out.
     */
    public static class OnAttendeeLogin {
        public final boolean mLoggedIn;

        public OnAttendeeLogin(boolean loggedIn) {
            mLoggedIn = loggedIn;
        }
    }

    /**
     * Bus event posted when the attendee data of the user is ready in the event database.
     */
    public static class OnAttendeeDbReady {
    }

    /**
     * Outcome of a login started with {@link #login(FragmentActivity, OnAttendeeActivatedListener)}.
     */
    public interface OnAttendeeActivatedListener {
        void onAttendeeActivated(boolean badgeNeedActivation);

        void onFail();

        void onCancel();
    }

    protected AttendeeApi() {
    }

    /**
     * @return the instance of the class named in the settings
     */
    public static AttendeeApi getInstance() {
        if (sInstance == null) {
            try {
                // Any failure to load the named class, to instantiate it or to cast it to
                // AttendeeApi falls back to the default class.
                Class<?> c = Util.getClassFromSettings("CONFIG_class_attendee_api", AttendeeApiWithUsernamePassword.class);
                sInstance = (AttendeeApi) c.newInstance();
            } catch (Exception e) {
                sInstance = new AttendeeApiWithUsernamePassword();
            }
        }
        return sInstance;
    }

    /**
     * @return true when the sync server gave the user a token for the current event
     */
    public boolean isLoggedIn(Context context) {
        // Being logged in means a token is stored. Stored user data alone does not count.
        return Sync.containsToken(context);
    }

    /**
     * Opens the login screen; the listener hears how it ends.
     *
     * @param activity the current activity
     * @param listener the listener, may be null
     */
    public void login(FragmentActivity activity, OnAttendeeActivatedListener listener) {
        mLoginListener = listener;
        activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
    }

    /**
     * Logs in with a username and a password (the login screen calls it). On success the
     * favorites, the feedback answers and the flavour's meetings are synced and
     * {@link OnAttendeeLogin} is posted.
     *
     * @param activity the login screen
     * @param username the username
     * @param password the password
     * @param listener told whether the user is logged in
     */
    public void login(final Activity activity, String username, String password, final OnFinishListener listener) {
        doLogin(activity, username, password, new OnFinishListener() {
            @Override
            public void onFinish(final Boolean success) {
                // doLogin may finish on any thread. The bus posts and the listener call are moved
                // to the UI thread.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null success counts as failure. Even a successful answer needs a
                        // stored token to count as a login.
                        boolean loggedIn = success != null && success && isLoggedIn(activity);
                        if (loggedIn) {
                            onLoggedIn(activity);
                        }
                        if (listener != null) {
                            listener.onFinish(loggedIn);
                        }
                    }
                });
            }
        });
    }

    /**
     * The login of this class; the base class has none and refuses.
     */
    protected void doLogin(Activity activity, String username, String password, OnFinishListener onFinishListener) {
        onFinishListener.onFinish(false);
    }

    private void onLoggedIn(Activity activity) {
        // Clearing this makes getProfile rebuild the profile from the new user's data.
        mProfile = null;
        BusProvider.post(new OnAttendeeLogin(true));
        // OnAttendeeDbReady is posted only when the open database already holds the user's row.
        // Otherwise attachDB posts it once such a database is opened.
        if (isDBPresent(activity)) {
            BusProvider.post(new OnAttendeeDbReady());
        }
        FavoriteSyncApi.getInstance().syncFavorites(activity, null);
        if (FeedbackSyncApi.getInstance().isAutoSyncEnabled()) {
            FeedbackSyncApi.getInstance().sync(activity, null);
        }
        // Meetings are synced only when the flavour has an adapter. A failed or empty answer
        // leaves the stored meetings as they are.
        final MeetingAdapter meetings = Controller.getInstance().getMeetingsAdapter();
        if (meetings != null) {
            meetings.getMeetingsRequest().withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                @Override
                public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                    if (success && jsonObject != null) {
                        Meeting.saveMeetings(meetings.getJSONParser().parseArray(jsonObject));
                    }
                }
            }).startRequest();
        }
    }

    /**
     * Tells the listener of the login screen how the login ended.
     *
     * @param loggedIn  true if the user logged in
     * @param cancelled true if the user left the screen
     */
    public void onLoginScreenFinished(Context context, boolean loggedIn, boolean cancelled) {
        // The listener is cleared before it is called, so it hears the outcome at most once. A
        // listener that starts a new login keeps the new listener.
        OnAttendeeActivatedListener listener = mLoginListener;
        mLoginListener = null;
        if (listener == null) {
            return;
        }
        if (loggedIn) {
            // loggedIn takes precedence over cancelled.
            listener.onAttendeeActivated(needsBadgeActivation(context));
        } else if (cancelled) {
            listener.onCancel();
        } else {
            listener.onFail();
        }
    }

    /**
     * Forgets the credentials and the profile of the user and posts {@link OnAttendeeLogin}.
     */
    public void logout(Context context) {
        Sync.clear(context);
        mProfile = null;
        BusProvider.post(new OnAttendeeLogin(false));
    }

    /**
     * Called after a login or refresh answer has been stored.
     */
    void onProfileSaved() {
        mProfile = null;
    }

    /**
     * Called when another event database has been opened.
     *
     * @param context the context
     * @param notify  unused; the attendee data is checked on every call
     */
    public void attachDB(Context context, boolean notify) {
        // The cached profile is dropped so the next getProfile reads the user data again.
        mProfile = null;
        if (isLoggedIn(context) && isDBPresent(context)) {
            BusProvider.post(new OnAttendeeDbReady());
        }
    }

    /**
     * @return the profile of the logged-in user, null when logged out
     */
    public Profile getProfile() {
        Context context = Controller.getContext();
        if (!isLoggedIn(context)) {
            return null;
        }
        if (mProfile == null) {
            mProfile = new Profile(Sync.getUserData(context));
        }
        return mProfile;
    }

    /**
     * @return the serial of the user in the attendee table, 0 when unknown
     */
    public long getCurrentAttendeeId(Context context) {
        // This reads the stored user data even when logged out. A missing key gives 0.
        return Sync.getUserData(context).optLong("attendee_serial", 0);
    }

    /**
     * @return the attendee row of the user, null when logged out or unknown
     */
    public Attendee getCurrentAttendee(Context context) {
        long serial = getCurrentAttendeeId(context);
        // A serial of 0 or less covers a missing attendee_serial.
        if (!isLoggedIn(context) || serial <= 0) {
            return null;
        }
        return new Attendee(serial);
    }

    /**
     * @return true when the event database holds the attendee row of the user
     */
    public boolean isDBPresent(Context context) {
        Attendee attendee = getCurrentAttendee(context);
        return attendee != null && attendee.exist();
    }

    /**
     * @return true when the server says the badge of the logged-in user is not linked yet
     */
    public boolean needsBadgeActivation(Context context) {
        // A missing key counts as activated, so only an explicit false asks for activation.
        return isLoggedIn(context) && !Sync.getUserData(context).optBoolean("badge_activated", true);
    }

    /**
     * @return true when the user has opted out of the attendee list
     */
    public boolean hasAttendeeListOptOut(Context context) {
        // A missing key means no opt-out.
        return Sync.getUserData(context).optBoolean("attendee_list_opt_out", false);
    }

    /**
     * @return true when the user may see the attendee list
     */
    public boolean hasAttendeeListPermission(Context context) {
        // A missing key means no permission.
        return Sync.getUserData(context).optBoolean("attendee_list_permission", false);
    }

    /**
     * Asks for the badge code and sends it with the profile.
     *
     * @param activity the current activity
     * @param listener told whether the badge is now linked
     */
    public void activateBadge(final Activity activity, final OnFinishListener listener) {
        final EditText codeView = new EditText(activity);
        codeView.setHint(R.string.attendee_badge_code_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.attendee_badge_title)
                .setView(codeView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject data = new JSONObject();
                        try {
                            // A failure here is only logged. The update is still sent.
                            data.put("badge_code", codeView.getText().toString().trim());
                        } catch (Exception e) {
                            Log.e(TAG, "activateBadge", e);
                        }
                        // The answer is saved, so needsBadgeActivation below reads the server's
                        // new badge state.
                        submitProfileUpdate(true, new OnFinishListener<Boolean>() {
                            @Override
                            public void onFinish(Boolean success) {
                                // A successful request is not enough: the saved answer must also
                                // show the badge as linked.
                                listener.onFinish(success && !needsBadgeActivation(activity));
                            }
                        }, null, data);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinish(false);
                    }
                })
                .create().show();
    }

    /**
     * Sends a change of the profile (e.g. {"tags": [...]}) to the server.
     *
     * @param saveResponse true to store the profile the server answers
     * @param listener     told (on the UI thread) whether the server took the change
     * @param extraValues  further form values to send, may be null
     * @param data         the changed profile values
     */
    public void submitProfileUpdate(final boolean saveResponse, final OnFinishListener<Boolean> listener,
                                    Map<String, Object> extraValues, JSONObject data) {
        final Context context = Controller.getContext();
        // The pid is taken before the request, so the answer is saved under the event it was sent
        // for even if another one opens meanwhile.
        final String pid = Model.getPid();
        // When logged out or when the endpoint is off, the listener hears false at once on the
        // calling thread.
        if (!isLoggedIn(context) || !EbApiEndpoint.live_profile.isEnabled()) {
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        if (extraValues != null) {
            values.putAll(extraValues);
        }
        // data is sent as one JSON string. It overwrites any "profile" entry in extraValues.
        values.put("profile", data.toString());
        EbApiRequest.with(context, EbApiEndpoint.live_profile)
                .withValues(values)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                        if (success && saveResponse && jsonObject != null) {
                            SyncLoginRequest.saveProfile(context, jsonObject, pid, null);
                        }
                        if (listener != null) {
                            listener.onFinish(success);
                        }
                    }
                })
                .startRequest();
    }
}
