/*
 * Holds one beacon visit: a device identifier and a dwell time in milliseconds. BeaconService
 * events carry it, and the debug log prints its toString. The dwell time is a boxed Long, so it
 * can be null. The no-argument constructor leaves both fields null.
 */
package com.selbero.azimov.beacons;

public class BeaconVisit {

    // Beacon device identifier
    private String mIdentifier;

    // How long was the beacon in view region in milliseconds
    private Long mDwellTimeInMilli;

    public BeaconVisit() {
    }

    public BeaconVisit(String identifier, Long dwellTimeInMilli) {
        mIdentifier = identifier;
        mDwellTimeInMilli = dwellTimeInMilli;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public Long getDwellTimeInMilli() {
        return mDwellTimeInMilli;
    }

    public void setDwellTimeInMilli(Long dwellTimeInMilli) {
        mDwellTimeInMilli = dwellTimeInMilli;
    }

    @Override
    public String toString() {
        return "BeaconVisit{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mDwellTimeInMilli=" + mDwellTimeInMilli +
                '}';
    }
}
