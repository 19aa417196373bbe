package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;

/**
 * Base class for all external auth providers.
 * <p/>
 * This class ensures the user is logged-in into external APIs and into XOMO
 * APIs.
 */
public abstract class AttendeeApiWithExternalAuth extends
        AttendeeApiWithUsernamePassword {

    // the external auth finish listener
    public static interface OnLoginWithExternalAuthFinishListener {

        /**
         * Called when the external auth login is finished. If the user is
         * logged-in the args object(s) specify their id and token
         * 
         * @param success was the login successful
         * @param userId the user id
         * @param userToken the user token
         */
        public void onFinish(Boolean success, String userId, String userToken);
    }

    @Override
    public boolean isLoggedIn(Context context) {
        // Being logged in needs both the parent's login and a stored external user id; an external
        // id alone does not count.
        return super.isLoggedIn(context) && Sync.containsExtUserId(context);
    }

    @Override
    protected void doLogin(final Activity activity, final String username,
            final String password,
            final OnFinishListener onFinishListener) {
        doLoginWithExternalAuth(activity, username,
                password,
                new OnLoginWithExternalAuthFinishListener() {

                    @Override
                    public void onFinish(Boolean success, String userId, String userToken) {                        
                        // The Boolean may be null; null is treated as failure.
                        if (success != null && success) {
                            // save values to preferences
                            Preference prefs = Sync
                                    .getExtPreferences(activity);
                            // These values are saved before the API login, so they stay stored
                            // even if that login fails.
                            prefs.put("external_username", username);
                            prefs.put("external_user_id", userId);
                            prefs.put("external_token", userToken);

                            // auth to API
                            authorizeInXomoAPI(activity, onFinishListener);
                        } else {
                            // login failed
                            onFinishListener.onFinish(success);
                        }
                    }
                });
    }

    /**
     * Authorize in XOMO API
     * 
     * @param activity the activity
     * @param onFinishListener the finish listener
     */
    protected void authorizeInXomoAPI(Activity activity,
            final OnFinishListener onFinishListener) {
        // This is the second step: the external login is already saved, and the outcome of this
        // login decides the final result.
        SyncLoginRequestWithExternalAuth.run(getSsoPrefix(),
                activity,
                new SyncLoginRequest.OnSyncLoginRequest() {

                    @Override
                    public void onNetworkError() {
                        // A network error counts as a failed login.
                        onFinishListener.onFinish(false);
                    }

                    @Override
                    public void onFullyFinished(boolean loggedIn,
                            int xomoApiReturnCode) {
                        // Only the logged-in flag is passed on; the API return code is dropped.
                        onFinishListener.onFinish(loggedIn);
                    }
                });
    }
    
    /**
     * Get the SSO prefix 
     * @return the SSO prefix
     */
    protected abstract String getSsoPrefix();

    /**
     * Try to login using the external service
     * 
     * @param activity the current activity
     * @param username the provided username
     * @param password the provided password
     * @param listener the login finish listener
     */
    protected abstract void doLoginWithExternalAuth(Activity activity,
            String username, String password,
            OnLoginWithExternalAuthFinishListener listener);
}
