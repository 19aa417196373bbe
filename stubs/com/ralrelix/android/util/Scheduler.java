/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.util.Scheduler. The SDK drives
 * the device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in: runs the SDK's tasks.
 */
package com.ralrelix.android.util;

/**
 * Runs tasks after a delay.
 */
public interface Scheduler {

    /**
     * @param task         the task
     * @param delayMillis  how long to wait before running it
     */
    void schedule(Runnable task, long delayMillis);
}
