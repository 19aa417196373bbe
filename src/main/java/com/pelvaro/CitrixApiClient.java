/*
 * Declares the asynchronous calls to the schedule service: reading an attendee's registered
 * sessions, registering or unregistering one session, and pushing a batch of favorite changes.
 * Each call reports back through its callback's onSuccess or onFailure, with any failure carried
 * as a plain message string.
 */
package com.pelvaro;

import java.util.List;

interface CitrixApiClient {
    void retrieveAttendeeProfile(String email, String original_serial, AttendeeProfileCallback callback);

    void registerForSession(String agendaSessionId, String email, String original_serial, RegistrationCallback callback);

    void unregisterForSession(String agendaSessionId, String email, String original_serial, RegistrationCallback callback);

    void syncSessionFavorites(String email, String original_serial, List<CitrixSession> sessions, SyncSessionCallback callback);

    interface AttendeeProfileCallback {
        void onSuccess(CitrixPersonalSchedule personalSchedule);
        void onFailure(String e);
    }

    interface RegistrationCallback {
        void onSuccess(CitrixRegistrationResult registrationResult);
        void onFailure(String e);
    }

    interface SyncSessionCallback {
        void onSuccess(CitrixRegistrationResult registrationResult);
        void onFailure(String e);
    }
}
