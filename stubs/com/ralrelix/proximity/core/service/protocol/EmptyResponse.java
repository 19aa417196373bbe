/*
 * Stand-in for the beacon (proximity) SDK's
 * com.ralrelix.proximity.core.service.protocol.EmptyResponse. The SDK drives the device's
 * Bluetooth radio and the maker's servers and is not served here, so this is a plain stand-in: the
 * present SDK code only names the type.
 */
package com.ralrelix.proximity.core.service.protocol;

/**
 * A server answer with no content.
 */
public class EmptyResponse {
}
