package com.selbero.azimov.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.SyncController;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FeedbackSyncApi;

/**
 * Each time the main screen starts with a user logged in, syncs the user's favorites and, when
 * its auto sync is on, the feedback answers with the server, and the game's actions.
 */
public class SyncControllerImpl implements SyncController {

    private final Activity mActivity;

    /**
     * @param activity the main activity
     */
    public SyncControllerImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart() {
        // Runs on every start, so a user returning to the main screen syncs again; nothing is
        // synced when logged out.
        if (AttendeeApi.getInstance().isLoggedIn(mActivity.getApplicationContext())) {
            // No callback is passed, so the result is not awaited here.
            FavoriteSyncApi.getInstance().syncFavorites(mActivity, null);
            FeedbackSyncApi feedbackSyncApi = FeedbackSyncApi.getInstance();
            if (feedbackSyncApi.isAutoSyncEnabled()) {
                feedbackSyncApi.sync(mActivity, null);
            }
            // The game sync depends only on the login, not on the feedback auto-sync setting.
            GameApi.getInstance().sync();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
    }

    @Override
    public void onSave(Bundle outState) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPress() {
        return false;
    }
}
