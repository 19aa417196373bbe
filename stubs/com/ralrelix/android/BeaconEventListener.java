/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.BeaconEventListener. The SDK
 * drives the device's Bluetooth radio and the maker's servers and is not served here, so this is a
 * plain stand-in: its call does nothing until overridden.
 */
package com.ralrelix.android;

/**
 * Told when a beacon is seen.
 */
public class BeaconEventListener {

    /**
     * A beacon was seen.
     *
     * @param sighting the sighting
     */
    public void onBeaconSighting(BeaconSighting sighting) {
    }
}
