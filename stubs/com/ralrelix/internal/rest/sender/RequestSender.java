/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.internal.rest.sender.RequestSender. The
 * SDK drives the device's Bluetooth radio and the maker's servers and is not served here, so this
 * is a plain stand-in: the present SDK code only names the type.
 */
package com.ralrelix.internal.rest.sender;

/**
 * Sends the SDK's requests.
 */
public class RequestSender {
}
