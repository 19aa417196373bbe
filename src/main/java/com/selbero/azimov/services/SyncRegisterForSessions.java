package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Post the session favourite request.
 */
public class SyncRegisterForSessions extends HttpRequest {
    private static final String TAG = "com.selbero.azimov.services.SyncRegisterForSessions";

    protected Context mContext;
    protected Activity mActivity;

    /**
     * Registration states: -1 none, 0 unregister, 1 register.
     */
    public static final int REGISTRATION_NO_REGISTERING = -1;
    public static final int REGISTRATION_UNREGISTER = 0;
    public static final int REGISTRATION_REGISTER = 1;

    protected String mOriginalSerial;

    protected String mSessionName;
    protected String mEventCode;
    protected boolean mCancelRequest;

    protected IOnRegisterForSessionsResult mOnRegisterForSessionsResult;

    /**
     * Register your favorites for the session
     * @param activity                       Activity
     * @param sessionName                    Session Name
     * @param originalSerial                 Original Serial
     * @param cancelRequest                  true to cancel the registration
     * @param onRegisterForSessionsResult    The callback
     */
    public static void run(final Activity activity, final String sessionName, final String originalSerial,
            final boolean cancelRequest, final IOnRegisterForSessionsResult onRegisterForSessionsResult) {

        // All three early returns skip the request silently when the endpoint is off or no token
        // is stored; only missing connectivity shows a dialog.
        if (!EbApiEndpoint.live_authenticate.isEnabled()) {
            return;
        }

        if (!Sync.containsToken(activity)) {
            return;
        }

        if (!NetworkUtil.isInternetConnected(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.schedule_event_favorite_unregistered_title)
                    .setMessage(R.string.schedule_event_favorite_unregistered_message)
                    .setNegativeButton(R.string.schedule_event_favorite_unregistered_button,
                            new DialogInterface.OnClickListener() {
                                // The button only dismisses the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .create().show();

            return;
        }

        // The expiry is compared to wall-clock milliseconds, so it must be stored in the same
        // unit.
        long tokenExpire = Sync.getTokenExpire(activity);

        // An expired token is refreshed first and the registration is only sent once the refresh
        // succeeds.
        if (System.currentTimeMillis() > tokenExpire) {
            SyncRefreshTokenRequest.run(activity, new OnSyncFinishListener() {

                @Override
                public void onFinish(final boolean success, final int responseCode) {
                    // The callback can arrive after the activity is gone, so it is dropped then.
                    if (activity == null || activity.isFinishing()) return;

                    // The refresh callback may run off the main thread, while reflect and the
                    // login screen need the UI thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (success) {
                                reflect(activity, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult);
                            } else if ( responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && Settings.getBoolean("CONFIG_authorize_mandatory", false) ) {
                                // Login is not going to work
                                activity.startActivity( new Intent(activity, AttendeeAuthentication_Activity.class));
                            }
                        }
                    });
                }
            });
        } else {
            reflect(activity, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult);
        }
    }

    /**
     * Load the class so we can override it in our own button views
     * @param context                        Context
     * @param sessionName                    Session Name
     * @param originalSerial                 Original Serial
     * @param cancelRequest                  true to cancel the registration
     * @param onRegisterForSessionsResult    The callback
     */
    public static void reflect(Activity context, String sessionName, String originalSerial, boolean cancelRequest,
            IOnRegisterForSessionsResult onRegisterForSessionsResult) {
        try {
            // Settings may name a subclass; it must expose a public static createRequest with this
            // exact signature.
            String registerForSessionsClassName = Settings.getString("CONFIG_favorite_sync_registerforsessions_class", "com.selbero.azimov.services.SyncRegisterForSessions");
            Class<?> registerForSessionClass = Util.getClassFromString(registerForSessionsClassName);

            // Try invoke via reflection
            Method methodCreateRequest = registerForSessionClass.getMethod("createRequest", Activity.class, String.class, String.class,
                    boolean.class, IOnRegisterForSessionsResult.class);
            methodCreateRequest.invoke(null, context, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult);
        } catch (Exception e) {
            Log.e(TAG, "reflect", e);
        }
    }

    /**
     * Create an Http Queue request for synchronizing the session registration
     * @param context              Context
     * @param sessionName           name of the session
     * @param originalSerial	       original serial
     * @param cancelRequest       true to cancel the registration
     */
    public static void createRequest(Activity context, String sessionName, String originalSerial, boolean cancelRequest,
            IOnRegisterForSessionsResult onRegisterForSessionsResult) {

        HttpQueue.addTask(new SyncRegisterForSessions(context, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult));
    }

    /**
     * Construct for updating the favourite status
     * @param context              Context
     * @param sessionName           name of the session
     * @param originalSerial	       original serial
     * @param cancelRequest       true to cancel the registration
     * @param onRegisterForSessionsResult The callback
     */
    public SyncRegisterForSessions(Activity context, String sessionName, String originalSerial, boolean cancelRequest,
            IOnRegisterForSessionsResult onRegisterForSessionsResult) {
        mContext = context;
        mActivity = context;
        mSessionName = sessionName;
        mOriginalSerial = originalSerial;
        // The event code is read once at construction, from the pid stored in preferences.
        mEventCode = CachePidTable.getInstance(mContext).getOriginalCodeFromPidFromPrefs(mContext);
        mCancelRequest = cancelRequest;
        mOnRegisterForSessionsResult = onRegisterForSessionsResult;
    }

    /**
     * Return the URI to query
     * @return uri
     */
    @Override
    public String uri() {
       return Settings.getString("API_register_for_sessions_url");
    }

    /**
     * Post the token of the user, the event code and the session; cancel=1 unregisters
     */
    @Override
    protected Object onWrite() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("token", Sync.getToken(mContext, Model.getPid()));
        values.put("event_code", mEventCode);
        values.put("original_serial", mOriginalSerial);
        values.put("session_name", mSessionName);
        values.put("cancel", mCancelRequest ? 1 : 0);
        return values;
    }

    /**
     * The server took the (un)registration: report the new state of the session
     */
    @Override
    protected void onRead(HttpURLConnection connection) {
        Long serial = Event.getSerial_from_originalSerial(mOriginalSerial);
        if (mOnRegisterForSessionsResult != null && serial != null) {
            mOnRegisterForSessionsResult.OnRefreshRegistrationStatus(!mCancelRequest, serial.intValue());
        }
    }

    @Override
    protected void onFinish(boolean success) {
        if (! success) {

            // A 401 shows the connection message only while a context is held; other failures show
            // the generic alert.
            if (getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (mContext != null) {
                    ViewUtil.displayMsgOnUI(mActivity, R.string.internet_connection_error, Style.ALERT);
                }
            } else {
                ViewUtil.displayAlertMsgOnUI(mActivity, R.string.generic_error_msg);
            }
        }
    }

    /**
     * Callback to be performed when the register on sessions action is called.
     */
    public static interface IOnRegisterForSessionsResult {
        /**
         * Called when the registration status for the session has changed.
         */
        public void OnRefreshRegistrationStatus(boolean isRegistered, int registrationId);
    }
}
