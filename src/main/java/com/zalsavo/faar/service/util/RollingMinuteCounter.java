/*
 * Keeps one running sum per minute for the last 60 minutes, with bucket 0 holding the current
 * minute. Both add and getTotal first call shiftBuckets, which ages the buckets to the clock's
 * present minute. Both are synchronized on the counter, so a shift and the update after it happen
 * together.
 */
package com.zalsavo.faar.service.util;

import com.ralrelix.android.util.c;

/**
 * Counter that sums the values added per minute over a rolling window. The counter can't
 * have more than 60 buckets.
 */
public final class RollingMinuteCounter {

    private double[] buckets;
    private int windowMinutes;
    private final c clock;
    private int lastMinute;

    public RollingMinuteCounter(c clock) {
    	this.windowMinutes = 60;
        this.clock = clock;
        this.buckets = new double[this.windowMinutes];
        // Starting from minute 0 makes the first shift see a very large gap, so all buckets are
        // cleared, and they are all zero then anyway.
        this.lastMinute = 0;
    }

    public final synchronized void add(final double value) {
        shiftBuckets();
        buckets[0] += value;
    }

    public final synchronized double getTotal() {
        double total = 0;
        shiftBuckets();
        for (int i = 0; i < windowMinutes; i++) {
            total += buckets[i];
        }
        return total;
    }

    private void shiftBuckets() {
        // The clock value is divided by 1000 and by 60, so it is treated as milliseconds and
        // reduced to whole minutes.
        int currentMinute = (int) ((clock.a() / 1000L) / 60);
        int minuteChange = currentMinute - lastMinute;
        // A clock that moved backwards clears every bucket.
        if (minuteChange < 0) {
            for (int i = 0; i < windowMinutes; i++) {
                buckets[i] = 0;
            }
        } else if (minuteChange != 0) {
            // Example: lastMinute 100 and now 102 give minuteChange 2, so buckets 57 down to 0
            // move to 59 down to 2. A gap of 60 or more minutes skips this loop.
            for (int i = windowMinutes - 1; i >= minuteChange; i--) {
                buckets[i] = buckets[i - minuteChange];
            }
            // Zeroes the minutes that passed with no adds, capped at all 60 buckets. In the
            // example above, buckets 1 and 0 are cleared.
            for (int i = Math.min(minuteChange - 1, windowMinutes - 1); i >= 0; i--) {
                buckets[i] = 0;
            }
        }
        lastMinute = currentMinute;
    }

}
