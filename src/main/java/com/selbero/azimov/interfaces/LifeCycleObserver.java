package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * A part of a screen that follows the life cycle of the activity hosting it.
 */
public interface LifeCycleObserver {

    /**
     * The life-cycle states an activity hands on to its observers.
     */
    enum ViewStates {
        /**
         * The constants are not in life-cycle order (start and stop come after destroy), so
         * compare states by name, never by ordinal or position.
         */
        create, resume, pause, save, destroy, start, stop
    }

    /**
     * Called when the host is created.
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * Called when the host restores its saved state.
     */
    void onRestore(Bundle savedInstanceState);

    /**
     * Called when the host saves its state.
     */
    void onSave(Bundle outState);

    /**
     * Called when the host starts.
     */
    void onStart();

    /**
     * Called when the host restarts after being stopped.
     */
    void onRestart();

    /**
     * Called when the host resumes.
     */
    void onResume();

    /**
     * Called when the host pauses.
     */
    void onPause();

    /**
     * Called when the host stops.
     */
    void onStop();

    /**
     * Called when the host is destroyed.
     */
    void onDestroy();

    /**
     * Called when back is pressed.
     *
     * @return true when the back press was handled here
     */
    boolean onBackPress();
}
