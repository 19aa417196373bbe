/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.task.PausableTask. The SDK drives
 * the device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in: a task that does its work and then asks its scheduler to run it again after
 * nextDelay().
 */
package com.ralrelix.android.task;

import android.util.Log;

import com.ralrelix.android.util.Scheduler;
import com.ralrelix.proximity.core.config.ProximityConfig;

/**
 * A repeating task; a subclass pauses it by returning a very long nextDelay, and resume() runs it
 * again now.
 */
public abstract class PausableTask implements Runnable {

    private final Scheduler mScheduler;
    private final String mName;
    private final long mDefaultDelayMillis;

    /**
     * @param config             the SDK's settings
     * @param scheduler          runs the task
     * @param name               the task's name, for the log
     * @param defaultDelayMillis the usual time between two runs
     */
    public PausableTask(ProximityConfig config, Scheduler scheduler, String name, long defaultDelayMillis) {
        mScheduler = scheduler;
        mName = name;
        mDefaultDelayMillis = defaultDelayMillis;
    }

    /**
     * The task's work, done at each run.
     *
     * @throws Exception when the work fails; the task runs again all the same
     */
    public abstract void performWork() throws Exception;

    /** @return the time until the next run: by default the usual delay */
    protected long nextDelay() {
        return mDefaultDelayMillis;
    }

    /**
     * Does the work, then schedules the next run.
     */
    @Override
    public void run() {
        try {
            performWork();
        } catch (Exception e) {
            Log.w(mName, e);
        }
        mScheduler.schedule(this, nextDelay());
    }

    /**
     * Runs the task now.
     */
    public void resume() {
        mScheduler.schedule(this, 0);
    }
}
