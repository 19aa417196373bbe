/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.BeaconManager. The SDK drives the
 * device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in: it keeps its listeners and, while monitoring, hands them the sightings it is given
 * (deliverSighting) in place of the radio.
 */
package com.ralrelix.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitors beacons and tells its listeners of sightings.
 */
public final class BeaconManager {

    private static final BeaconManager sInstance = new BeaconManager();

    private final List<BeaconEventListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mMonitoring;

    private BeaconManager() {
    }

    /** @return the beacon manager */
    public static BeaconManager getInstance() {
        return sInstance;
    }

    /** @param listener told of sightings */
    public void addListener(BeaconEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** @param listener no longer told; null is ignored */
    public void removeListener(BeaconEventListener listener) {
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
     * Hands a sighting to the listeners, while monitoring.
     *
     * @param sighting the sighting
     */
    public void deliverSighting(BeaconSighting sighting) {
        if (mMonitoring) {
            for (BeaconEventListener listener : mListeners) {
                listener.onBeaconSighting(sighting);
            }
        }
    }
}
