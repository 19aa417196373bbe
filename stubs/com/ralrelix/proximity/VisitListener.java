/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.proximity.VisitListener. The SDK drives
 * the device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in.
 */
package com.ralrelix.proximity;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

/**
 * Told of visits to beacon fences.
 */
public interface VisitListener {

    /** @param visit the visit that began */
    void didArrive(InternalBeaconFenceVisit visit);

    /**
     * @param sighting the sighting
     * @param visit    the visit it belongs to
     */
    void receivedSighting(Sighting sighting, InternalBeaconFenceVisit visit);

    /** @param visit the visit that ended */
    void didDepart(InternalBeaconFenceVisit visit);
}
