/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.log.Logger. The SDK drives the device's
 * Bluetooth radio and the maker's servers and is not served here, so this is a plain stand-in: the
 * present SDK code only names the type.
 */
package com.ralrelix.log;

/**
 * A named logger.
 */
public class Logger {

    /**
     * @param name the logger's name
     */
    public Logger(String name) {
    }
}
