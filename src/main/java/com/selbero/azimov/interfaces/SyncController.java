package com.selbero.azimov.interfaces;

/**
 * Syncs the user's data with the server while the main screen is shown.
 */
public interface SyncController extends LifeCycleObserver {
}
