/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.proximity.VisitManager. The SDK drives
 * the device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in.
 */
package com.ralrelix.proximity;

/**
 * Tracks visits and tells a listener of them.
 */
public interface VisitManager {

    /** Starts tracking. */
    void start();

    /** Stops tracking. */
    void stop();

    /** @param listener told of visits */
    void setVisitListener(VisitListener listener);
}
