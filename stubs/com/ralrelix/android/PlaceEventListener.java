/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.PlaceEventListener. The SDK
 * drives the device's Bluetooth radio and the maker's servers and is not served here, so this is a
 * plain stand-in: its calls do nothing until overridden.
 */
package com.ralrelix.android;

/**
 * Told when the device enters or leaves a place.
 */
public class PlaceEventListener {

    /**
     * The device entered a place.
     *
     * @param place     the place
     * @param entryTime when, in milliseconds since the epoch
     */
    public void onEntry(Place place, long entryTime) {
    }

    /**
     * The device left a place.
     *
     * @param place     the place
     * @param entryTime when it entered, in milliseconds since the epoch
     * @param exitTime  when it left, in milliseconds since the epoch
     */
    public void onExit(Place place, long entryTime, long exitTime) {
    }
}
