/*
 * Handles a single register or cancel tap on an event by calling the schedule service with the
 * attendee's stored email and serial. On success the listener is told the new status of each
 * affected event, mapped from original serial to local serial. On failure the message is logged
 * and shown as an alert. Without a stored attendee serial, or when the user data is malformed, no
 * request is made and the listener is not called.
 */
package com.pelvaro;

import android.app.Activity;
import android.util.Log;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncRegisterForSessions;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CitrixSyncRegisterForSessions {
    final private static String TAG = CitrixSyncRegisterForSessions.class.getCanonicalName();

    /**
     * Create a single callout for an Event tapped
     *
     * @param sessionName    The name of the session
     * @param originalSerial The originalSerial of the session being registered for
     */
    public static void createRequest(final Activity activity,
                                     String sessionName, String originalSerial, boolean cancelRequest,
                                     final SyncRegisterForSessions.IOnRegisterForSessionsResult onRegisterForSessionsResult) {
        CitrixConfiguration config = new CitrixConfiguration();
        CitrixApiClient client = new CitrixApiClientImpl(config.getApiBaseUri(), activity);
        // User data defaults to an empty object, in which case the has check below skips all work.
        String data = Sync.getSharedPrefs(activity, Model.getPid()).getString("Sync_user_data", "{}");

        try {
            JSONObject jsonData = new JSONObject(data);
            if (jsonData.has("original_serial")) {
                String email = PrefsGlobal.getInstance().get("Sync_username", null);
                // The attendee's own serial, distinct from originalSerial, which names the
                // session.
                String attendee_original_serial =  jsonData.getString("original_serial");
                // cancelRequest false registers, true unregisters.
                if (!cancelRequest) {
                    client.registerForSession(originalSerial, email, attendee_original_serial, new CitrixApiClient.RegistrationCallback() {
                        @Override
                        public void onSuccess(CitrixRegistrationResult registrationResult) {
                            if (registrationResult.hasWarning()) {
                                ViewUtil.displayAlertMsgOnUI(activity, registrationResult.getWarning());
                            }
                            // Every id in the returned schedule is reported as registered, not
                            // just the tapped one, so other registered events are refreshed too.
                            for(String originalIds : registrationResult.getSessionIds()) {
                                Long serial = Event.getSerial_from_originalSerial(originalIds);
                                // Ids with no local event map to null and are skipped; the serial
                                // is narrowed to int for the listener.
                                if (serial != null) {
                                    onRegisterForSessionsResult.OnRefreshRegistrationStatus(true, (int) serial.longValue());
                                }
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            Log.w(TAG, s);
                            // Failures do not reach the listener; the user sees the message
                            // instead.
                            ViewUtil.displayAlertMsgOnUI(activity, s);
                        }
                    });
                } else {
                    client.unregisterForSession(originalSerial, email, attendee_original_serial, new CitrixApiClient.RegistrationCallback() {
                        @Override
                        public void onSuccess(CitrixRegistrationResult registrationResult) {
                            if (registrationResult.hasWarning()) {
                                ViewUtil.displayAlertMsgOnUI(activity, registrationResult.getWarning());
                            }
                            // The cancelled session is looked up from the requested id and
                            // reported as unregistered; then every id in the returned schedule is
                            // reported as registered.
                            Long cancelled = Event.getSerial_from_originalSerial(registrationResult.getSessionId());
                            if (cancelled != null) {
                                onRegisterForSessionsResult.OnRefreshRegistrationStatus(false, (int) cancelled.longValue());
                            }
                            for(String originalIds : registrationResult.getSessionIds()) {
                                Long serial = Event.getSerial_from_originalSerial(originalIds);
                                if (serial != null) {
                                    onRegisterForSessionsResult.OnRefreshRegistrationStatus(true, (int) serial.longValue());
                                }
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            Log.w(TAG, s);
                            ViewUtil.displayAlertMsgOnUI(activity, s);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Malformed user data is only logged; the listener is not called.
            Log.w(TAG, e.getMessage());
        }
    }
}
