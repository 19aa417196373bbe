/*
 * Implements c with the system wall-clock time in milliseconds and the device's default time zone.
 */
package com.zalsavo.faar.service.util;

import com.ralrelix.android.util.c;

import java.util.TimeZone;

public final class SystemClock implements c {

    @Override
    public final long a() {
        return System.currentTimeMillis();
    }

    @Override
    public final TimeZone b() {
        return TimeZone.getDefault();
    }
}
