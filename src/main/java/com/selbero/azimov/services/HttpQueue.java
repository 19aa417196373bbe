package com.selbero.azimov.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's network queue: tasks run off the UI thread, a few at a time, in the order they were
 * added.
 */
public final class HttpQueue {

    /**
     * At most three tasks run at once. The rest wait in the executor's queue and start in the
     * order they were added.
     */
    private static final int WORKERS = 3;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(WORKERS,
            new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "HttpQueue-" + mCount.incrementAndGet());
                    // Daemon threads do not keep the process alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private HttpQueue() {
    }

    /**
     * Queues a task; returns at once.
     *
     * @param task the task
     */
    public static void addTask(Task task) {
        // The task runs on a queue thread, never on the caller's thread.
        EXECUTOR.execute(task);
    }
}
