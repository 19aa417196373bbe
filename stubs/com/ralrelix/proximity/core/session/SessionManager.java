/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.proximity.core.session.SessionManager.
 * The SDK drives the device's Bluetooth radio and the maker's servers and is not served here, so
 * this is a plain stand-in.
 */
package com.ralrelix.proximity.core.session;

/**
 * Holds the session data.
 */
public interface SessionManager {

    /** Forgets the session data. */
    void clearSessionData();
}
