/*
 * Registers an anonymous subscriber on the shared bus and posts from a worker thread. It then
 * checks that delivery waits until the main looper runs, and that it happens on the main thread.
 * The subscriber is unregistered at the end so it receives no posts in later tests.
 */
package com.selbero.azimov.model.otto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bus events posted on any thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

    @Test
    public void postsFromAWorkerThreadArriveOnTheMainThread() throws Exception {
        // The list is synchronized because the event may be delivered on a thread other than the
        // test's.
        final List<Boolean> onMainThread = Collections.synchronizedList(new ArrayList<Boolean>());
        Object subscriber = new Object() {
            @Subscribe
            public void onEvent(String event) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        BusProvider.register(subscriber);

        Thread worker = new Thread(() -> BusProvider.post("done"));
        worker.start();
        worker.join();
        // The worker has finished posting, yet nothing is delivered until the paused main looper
        // is idled.
        assertEquals(0, onMainThread.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), onMainThread);
        BusProvider.unregister(subscriber);
    }
}
