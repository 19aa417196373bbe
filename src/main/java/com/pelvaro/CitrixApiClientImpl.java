/*
 * Talks to the schedule service over HTTP GET, with the attendee's email and serial in the query
 * string, and turns its JSON replies into lists of session ids. Profile reads and registrations
 * both collect ids from two parts of the returned personal schedule, plain sessions first and then
 * agenda sessions, through the same pair of parsing helpers. A successful registration also
 * rewrites the local favorites to match the returned list before calling back. Batch sync starts
 * one registration request per session and joins their answers with an atomic counter.
 */
package com.pelvaro;

import android.content.Context;
import android.net.Uri;

import com.pelvaro.citrix.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitrixApiClientImpl implements CitrixApiClient {
    /**
     * Base address that each endpoint path is appended to after a slash.
     */
    private String mBaseUri;
    /**
     * Context handed to every ApiRequest this client starts.
     */
    private Context mContext;

    public CitrixApiClientImpl(String apiBaseUri, Context context) {
        mBaseUri = apiBaseUri;
        this.mContext = context;
    }

    @Override
    public void retrieveAttendeeProfile(String email, String original_serial, final AttendeeProfileCallback callback) {
        // Email and serial are URL-encoded, and the serial is sent as the password parameter with
        // encrypted=n; the query also sets return_data=schedule and output=json.
        String uri = String.format("%s/attendee_xml_data.php?email=%s&password=%s&encrypted=n&return_data=schedule&output=json",
                mBaseUri, Uri.encode(email), Uri.encode(original_serial));
        // Xomo basic and token auth are both switched off for this request, so the credentials
        // travel only in the query.
        ApiRequest.with(mContext, uri)
                .withoutXomoBasicAuth()
                .withoutXomoTokenAuth()
                .asGet()
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                        if (success) {
                            try {
                                // A reply without personal_schedule throws here and becomes
                                // onFailure with the parser message; the two helpers below never
                                // throw, because they catch their own errors.
                                JSONObject personalSchedule = jsonObject.getJSONObject("personal_schedule");
                                List<String> sessionIds = getSessionIdsFromJson(personalSchedule);
                                // Session ids come first, then agenda ids; nothing removes
                                // duplicates, so an id present in both parts appears twice.
                                sessionIds.addAll(getAgendaIdsFromJson(personalSchedule));
                                CitrixPersonalSchedule result = new CitrixPersonalSchedule();
                                result.setSessionIds(sessionIds);
                                callback.onSuccess(result);
                            } catch (JSONException e) {
                                callback.onFailure(e.getMessage());
                            }
                        } else {
                            // When the request itself did not succeed, only this fixed text is
                            // passed on.
                            callback.onFailure("Call to attendee_xml_data failed");
                        }
                    }
                })
                .startRequest();
    }

    @Override
    public void syncSessionFavorites(String email, String original_serial, List<CitrixSession> sessions, final SyncSessionCallback callback) {
        // Counts the outstanding replies, starting at the list size. With an empty list no request
        // starts and nothing ever calls back, so the one caller passes only a non-empty list.
        final AtomicInteger count = new AtomicInteger(sessions.size());
        // the first failure, reported once every call has answered, whichever answered last
        final AtomicReference<String> failure = new AtomicReference<>();
        for (CitrixSession session : sessions) {
            // isRegistered false maps to unregister=true, so each inactive favorite is
            // unregistered and each active one is registered.
            doRegistration(session.getOriginalSerial(), email, original_serial, !session.isRegistered(), new RegistrationCallback() {
                @Override
                public void onSuccess(CitrixRegistrationResult result) {
                    // Only the reply that brings the count to zero calls back, so the outer
                    // callback fires once whatever order the requests finish in. On success it
                    // passes the result of that last reply.
                    int counted = count.decrementAndGet();
                    if (counted == 0) {
                        if (failure.get() == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(failure.get());
                        }
                    }
                }

                @Override
                public void onFailure(String e) {
                    // compareAndSet keeps only the first message; later failures are dropped but
                    // still counted down.
                    failure.compareAndSet(null, e);
                    int counted = count.decrementAndGet();
                    if (counted == 0) {
                        callback.onFailure(failure.get());
                    }
                }
            });
        }

    }

    /**
     * Collects agenda_session_id from personal_schedule.agenda_sessions.agenda, which may be an
     * array or a single object. Any JSON error is swallowed and the ids gathered so far are
     * returned. A missing agenda_sessions gives an empty list, and a bad third entry gives just
     * the first two ids.
     */
    private List<String> getAgendaIdsFromJson(JSONObject personalSchedule) {
        List<String> sessionIds = new ArrayList<>();
        try {
            JSONObject agendaSession = personalSchedule.getJSONObject("agenda_sessions");
            if (agendaSession != null) {
                JSONArray sessionList = agendaSession.optJSONArray("agenda");
                if (sessionList == null) {
                    // a single session comes as an object, not as an array
                    sessionList = new JSONArray().put(agendaSession.getJSONObject("agenda"));
                }
                if (sessionList != null) {
                    for (int i = 0; i < sessionList.length(); i++) {
                        sessionIds.add(sessionList.getJSONObject(i).getString("agenda_session_id"));
                    }
                }
            }
        } catch (JSONException e) {
            // Ignore
        }
        return sessionIds;
    }

    /**
     * Same shape as getAgendaIdsFromJson, but reads personal_schedule.sessions.session; each entry
     * is still read by its agenda_session_id key.
     */
    private List<String> getSessionIdsFromJson(JSONObject personalSchedule) {
        List<String> sessionIds = new ArrayList<>();
        try {
            JSONObject agendaSession = personalSchedule.getJSONObject("sessions");
            if (agendaSession != null) {
                JSONArray sessionList = agendaSession.optJSONArray("session");
                if (sessionList == null) {
                    // a single session comes as an object, not as an array
                    sessionList = new JSONArray().put(agendaSession.getJSONObject("session"));
                }
                if (sessionList != null) {
                    for (int i = 0; i < sessionList.length(); i++) {
                        sessionIds.add(sessionList.getJSONObject(i).getString("agenda_session_id"));
                    }
                }
            }
        } catch (JSONException e) {
            // Ignore
        }
        return sessionIds;
    }

    @Override
    public void registerForSession(String agendaSessionId, String email, String original_serial, RegistrationCallback callback) {
        // Registration and unregistration share one request builder; false here selects
        // action=register.
        doRegistration(agendaSessionId, email, original_serial, false, callback);
    }

    @Override
    public void unregisterForSession(String agendaSessionId, String email, String original_serial, RegistrationCallback callback) {
        // true selects action=unregister.
        doRegistration(agendaSessionId, email, original_serial, true, callback);
    }

    /**
     * The result always carries the requested id, so callers can still name the session an
     * unregister concerned, apart from the returned list.
     */
    private void doRegistration(final String agendaSessionId, String email, String original_serial, boolean unregister, final RegistrationCallback callback) {
        String uri = String.format("%s/session_reg_command.php?email=%s&password=%s&encrypted=n&agenda_session_id=%s&action=%s&return_data=schedule&output=json",
                mBaseUri, Uri.encode(email), Uri.encode(original_serial), Uri.encode(agendaSessionId), unregister ? "unregister" : "register");
        ApiRequest.with(mContext, uri)
                .withoutXomoBasicAuth()
                .withoutXomoTokenAuth()
                .asGet()
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                        if (success) {
                            CitrixRegistrationResult result = new CitrixRegistrationResult(agendaSessionId);
                            try {
                                // Any value of successful other than yes counts as a refusal; a
                                // missing key throws and is reported with the parser message.
                                if (jsonObject.getString("successful").equals("yes")) {
                                    JSONObject personalSchedule = jsonObject.getJSONObject("personal_schedule");
                                    List<String> sessionIds = getSessionIdsFromJson(personalSchedule);
                                    sessionIds.addAll(getAgendaIdsFromJson(personalSchedule));
                                    result.setSessionIds(sessionIds);

                                    // update the local favorites too
                                    EventFavorites.removeAllEvents();

                                    // Ids that map to null or -1 are left out of the local
                                    // favorites, but they stay in the result list passed to the
                                    // callback.
                                    for (String originalId : result.getSessionIds()) {
                                        Long serial = Event.getSerial_from_originalSerial(originalId);
                                        if (serial != null && serial != -1) {
                                            EventFavorites.addEvent(serial);
                                        }
                                    }

                                    callback.onSuccess(result);
                                } else {
                                    // The message starts as a configured text. warning replaces it
                                    // when present, and error replaces that when present, so error
                                    // wins: a reply with warning W and error E reports E.
                                    String warning = Settings.getString("CONFIG_citrix_unknown_error", R.string.error_unknown);
                                    if (jsonObject.has("warning")) {
                                        warning = jsonObject.getString("warning");
                                    }
                                    if (jsonObject.has("error")) {
                                        warning = jsonObject.getString("error");
                                    }
                                    callback.onFailure(warning);
                                }
                            } catch (JSONException e) {
                                callback.onFailure(e.getMessage());
                            }
                        } else {
                            // A failed request gives only this fixed text, with no server detail.
                            callback.onFailure("Call to session_reg_command failed");
                        }
                    }
                })
                .startRequest();
    }
}
