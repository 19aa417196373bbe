/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.proximity.impl.InternalBeaconFenceVisit.
 * The SDK drives the device's Bluetooth radio and the maker's servers and is not served here, so
 * this is a plain stand-in: the present SDK code only names the type.
 */
package com.ralrelix.proximity.impl;

/**
 * A visit to a beacon fence.
 */
public class InternalBeaconFenceVisit {
}
