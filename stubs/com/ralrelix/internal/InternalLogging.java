/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.internal.InternalLogging. The SDK drives
 * the device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in.
 */
package com.ralrelix.internal;

import com.ralrelix.log.Logger;

/**
 * Makes the SDK's loggers.
 */
public final class InternalLogging {

    private InternalLogging() {
    }

    /**
     * @param name the logger's name, usually a class name
     * @return a logger with that name
     */
    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
