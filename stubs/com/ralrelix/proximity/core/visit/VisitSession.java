/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.proximity.core.visit.VisitSession. The
 * SDK drives the device's Bluetooth radio and the maker's servers and is not served here, so this
 * is a plain stand-in.
 */
package com.ralrelix.proximity.core.visit;

/**
 * The current visit session.
 */
public interface VisitSession {

    /**
     * Refreshes the session.
     *
     * @throws Exception when the refresh fails
     */
    void refresh() throws Exception;

    /** @return true while the session is active */
    boolean isActive();

    /** @return true while a transmitter of the session is near */
    boolean hasProximalTransmitters();
}
