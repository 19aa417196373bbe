/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.proximity.ProximityCallback. The SDK
 * drives the device's Bluetooth radio and the maker's servers and is not served here, so this is a
 * plain stand-in: the present SDK code only names the type.
 */
package com.ralrelix.proximity;

/**
 * Receives the answer of a server call.
 *
 * @param <T> the answer's type
 */
public interface ProximityCallback<T> {
}
