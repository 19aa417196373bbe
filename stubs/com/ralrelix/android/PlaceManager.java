/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.PlaceManager. The SDK drives the
 * device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in: it keeps its listeners and, while monitoring, hands them the entries it is given
 * (deliverEntry) in place of the radio.
 */
package com.ralrelix.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitors places and tells its listeners of the entries it is handed.
 */
public final class PlaceManager {

    private static final PlaceManager sInstance = new PlaceManager();

    private final List<PlaceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mMonitoring;

    private PlaceManager() {
    }

    /** @return the place manager */
    public static PlaceManager getInstance() {
        return sInstance;
    }

    /** @param listener told of entries */
    public void addPlaceEventListener(PlaceEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** @param listener no longer told; null is ignored */
    public void removePlaceEventListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts monitoring; it needs Gimbal.setApiKey first.
     */
    public void startMonitoring() {
        mMonitoring = Gimbal.hasApiKey();
    }

    /**
     * Stops monitoring.
     */
    public void stopMonitoring() {
        mMonitoring = false;
    }

    /**
     * Hands an entry to the listeners, while monitoring.
     *
     * @param place     the place entered
     * @param entryTime when, in milliseconds since the epoch
     */
    public void deliverEntry(Place place, long entryTime) {
        if (mMonitoring) {
            for (PlaceEventListener listener : mListeners) {
                listener.onEntry(place, entryTime);
            }
        }
    }
}
