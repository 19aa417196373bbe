/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.Beacon. The SDK drives the
 * device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in.
 */
package com.ralrelix.android;

/**
 * A beacon.
 */
public class Beacon {

    private final String mName;

    /**
     * @param name the beacon's name
     */
    public Beacon(String name) {
        mName = name;
    }

    /** @return the beacon's name */
    public String getName() {
        return mName;
    }
}
