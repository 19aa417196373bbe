/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.BeaconSighting. The SDK drives
 * the device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in.
 */
package com.ralrelix.android;

/**
 * One sighting of a beacon.
 */
public class BeaconSighting {

    private final Beacon mBeacon;
    private final long mTimeInMillis;

    /**
     * @param beacon       the beacon seen
     * @param timeInMillis when it was seen, in milliseconds since the epoch
     */
    public BeaconSighting(Beacon beacon, long timeInMillis) {
        mBeacon = beacon;
        mTimeInMillis = timeInMillis;
    }

    /** @return the beacon seen */
    public Beacon getBeacon() {
        return mBeacon;
    }

    /** @return when it was seen, in milliseconds since the epoch */
    public long getTimeInMillis() {
        return mTimeInMillis;
    }
}
