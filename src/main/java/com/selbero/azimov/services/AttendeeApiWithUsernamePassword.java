package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * Logs the user in to the sync server with a username and a password. The username is kept as
 * "Sync_username" in the external preferences.
 */
public class AttendeeApiWithUsernamePassword extends AttendeeApi {

    @Override
    protected void doLogin(final Activity activity, final String username, String password,
                           final OnFinishListener onFinishListener) {
        SyncLoginRequest.run(activity, username, password, new SyncLoginRequest.OnSyncLoginRequest() {
            @Override
            public void onNetworkError() {
                // A network error is reported as a failed login.
                onFinishListener.onFinish(false);
            }

            @Override
            public void onFullyFinished(boolean loggedIn, int code) {
                if (loggedIn) {
                    // The username is stored only after a successful login, so a failed attempt
                    // keeps the previous one.
                    Sync.getExtPreferences(activity).put("Sync_username", username);
                }
                onFinishListener.onFinish(loggedIn);
            }
        });
    }
}
