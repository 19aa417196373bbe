/*
 * Stand-in for the beacon (proximity) SDK's com.ralrelix.android.util.c. The SDK drives the
 * device's Bluetooth radio and the maker's servers and is not served here, so this is a plain
 * stand-in: a clock.
 */
package com.ralrelix.android.util;

import java.util.TimeZone;

/**
 * A clock.
 */
public interface c {

    /** @return the time, in milliseconds since the epoch */
    long a();

    /** @return the time zone */
    TimeZone b();
}
