/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.Place. The SDK drives the device's
 * Bluetooth radio and the maker's servers and is not served here, so this is a plain stand-in.
 */
package com.ralrelix.android;

/**
 * A place (a set of beacons) that the device enters and leaves.
 */
public class Place {

    private final String mName;

    /**
     * @param name the place's name
     */
    public Place(String name) {
        mName = name;
    }

    /** @return the place's name */
    public String getName() {
        return mName;
    }
}
