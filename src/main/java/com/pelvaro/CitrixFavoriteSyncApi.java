/*
 * Synchronises event favorites with the schedule service for a signed-in attendee, whose serial
 * comes from the stored sync user data. When local favorites are waiting to be sent, they are
 * pushed as registrations; otherwise the attendee's schedule is fetched. Either way the returned
 * session ids replace the local favorites and the base sync then runs. Without a stored serial
 * only the base sync runs, and each failure path ends with onFinish(false).
 */
package com.pelvaro;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CitrixFavoriteSyncApi extends FavoriteSyncApi {
    final private static String TAG = CitrixFavoriteSyncApi.class.getCanonicalName();

    @Override
    public void syncFavorites(final Activity activity, final OnFinishListener onFinishListener) {
        CitrixConfiguration configuration = new CitrixConfiguration();
        CitrixApiClient client = new CitrixApiClientImpl(configuration.getApiBaseUri(), activity);

        // Missing user data defaults to an empty object, which has no original_serial and so falls
        // through to the base sync.
        String data = Sync.getSharedPrefs(activity, Model.getPid()).getString("Sync_user_data", "{}");
        try {
            JSONObject jsonData = new JSONObject(data);
            if (jsonData.has("original_serial")) {
                // The email comes from global prefs, while the serial comes from the user data
                // read above.
                String email = PrefsGlobal.getInstance().get("Sync_username", null);
                String original_serial = jsonData.getString("original_serial");
                // Check if there are any unsynchronized items
                // if so we report that in one call,
                // otherwise we check the attendee profile

                Cursor un_synch_cur = EventFavorites.getUnSynchronised();

                if (un_synch_cur.getCount() > 0) {
                    List<CitrixSession> sessions = new ArrayList<>();
                    // Every row is copied into sessions before the request starts, so closing the
                    // cursor below does not affect the asynchronous calls.
                    while (un_synch_cur.moveToNext()) {
                        sessions.add(getSessionFromCursor(un_synch_cur));
                    }

                    client.syncSessionFavorites(email, original_serial, sessions, new CitrixApiClient.SyncSessionCallback() {
                        @Override
                        public void onSuccess(CitrixRegistrationResult registrationResult) {
                            // The final registration reply supplies the id list used to rebuild
                            // the local favorites.
                            updateLocalFavs(registrationResult.getSessionIds(), activity, onFinishListener);
                        }

                        @Override
                        public void onFailure(String e) {
                            // On failure the local favorites stay as they are and the base sync
                            // does not run.
                            if (onFinishListener != null) {
                                onFinishListener.onFinish(false);
                            }
                        }
                    });
                } else {
                    client.retrieveAttendeeProfile(email, original_serial, new CitrixApiClient.AttendeeProfileCallback() {
                        @Override
                        public void onSuccess(CitrixPersonalSchedule personalSchedule) {
                            updateLocalFavs(personalSchedule.getSessionIds(), activity, onFinishListener);
                        }

                        @Override
                        public void onFailure(String e) {
                            if (onFinishListener != null) {
                                onFinishListener.onFinish(false);
                            }
                        }
                    });
                }
                // Closed once the request has been started, on both branches.
                un_synch_cur.close();
            } else {
                super.syncFavorites(activity, onFinishListener);
            }
        } catch (JSONException e) {
            // A malformed Sync_user_data string lands here, and the listener gets false.
            Log.w(TAG, e.getMessage());
            if (onFinishListener != null) {
                onFinishListener.onFinish(false);
            }
        }
    }

    /**
     * Replaces every local favorite with the server's ids. All favorites are removed first; then
     * each id that has a local event is recorded as a merged favorite with value 1 and the current
     * time, and a favorited change event is sent for it. synchronized keeps two replies from
     * interleaving their clear-and-refill on this object. The base sync then runs with the same
     * listener.
     */
    private synchronized void updateLocalFavs(List<String> sessionIds, final Activity activity, final OnFinishListener onFinishListener) {
        EventFavorites.removeAllEvents();

        for (String originalId : sessionIds) {
            Long serial = Event.getSerial_from_originalSerial(originalId);
            if (serial != null && serial != -1) {
                Event event = new Event(serial);
                // record the favorite as merged from the server
                EventFavorites.updateEventFromSyncMerge(serial,
                        "1",
                        DateUtil.iso8601FromDateTime(new Date()));

                sendFavoriteChangeEvent(event, FavoriteStatus.FAVORITED.ordinal());
            }
        }

        super.syncFavorites(activity, onFinishListener);
    }

    @Override
    public boolean isAutoSyncOnFavoriteEnabled() {
        return true;
    }

    /**
     * Maps one unsynchronised row to a session. The event's original serial names it to the
     * server, and a non-zero active column means it should end up registered.
     */
    private CitrixSession getSessionFromCursor(Cursor cursor) {
        long serial = cursor.getLong(cursor.getColumnIndex("serial"));
        String originalSerial = Event.getOriginalSerial_from_serial(serial);
        final boolean favorited = cursor.getInt(cursor.getColumnIndex("active")) != 0;
        return new CitrixSession(serial, originalSerial, favorited);
    }
}
