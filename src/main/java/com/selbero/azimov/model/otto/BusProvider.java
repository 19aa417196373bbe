package com.selbero.azimov.model.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app's single event bus. Events may be posted from any thread; subscribers always
 * receive them on the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    /**
     * @return the app's bus
     */
    public static Bus getInstance() {
        return BUS;
    }

    /**
     * Posts an event to the subscribers, on the main thread.
     *
     * @param event the event
     */
    public static void post(Object event) {
        BUS.post(event);
    }

    /**
     * Registers the subscribers and producers of the given object.
     *
     * @param object the object
     */
    public static void register(Object object) {
        BUS.register(object);
    }

    /**
     * Unregisters the given object; throws IllegalArgumentException when it is not registered.
     *
     * @param object the object
     */
    public static void unregister(Object object) {
        BUS.unregister(object);
    }

    /**
     * A bus that hands posts from other threads to the main looper.
     */
    private static final class MainThreadBus extends Bus {

        MainThreadBus() {
            // ThreadEnforcer.ANY lets posts in from any thread. post() below then moves delivery
            // to the main thread, so the bus never rejects them.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered before post returns. From any other thread
            // it is queued and post returns at once.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // MainThreadBus.super calls Bus.post. A plain super here would belong to
                        // the Runnable, and this.post would loop back into this override.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
