/*
 * Checks DateUtil's two rules: stored database texts and ISO strings always stand for UTC
 * instants, while midnight and same-day checks use the device zone cached by DateUtil. Each test
 * runs with the default zone forced to New York and the cache refreshed, and tearDown puts both
 * back. All expectations are written against one instant T, so every number follows by adding or
 * subtracting from it.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Database times are UTC whatever the device's zone; day rules follow the device's zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilTest {

    /** 2015-03-04 22:30:15 UTC */
    private static final long T = 1425508215000L;

    /**
     * The default zone before the test, restored in tearDown.
     */
    private TimeZone mDefault;

    @Before
    public void setUp() {
        mDefault = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Without this refresh DateUtil would keep the zone it cached earlier, and the day tests
        // would not run in New York.
        DateUtil.refreshTimeZoneCache();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefault);
        // Refreshes again after restoring, so the cache does not leave New York to later tests.
        DateUtil.refreshTimeZoneCache();
    }

    /**
     * A date-only UTC text gives midnight UTC: T less 15 s, 30 min and 22 h. The ISO form adds a T
     * separator and a trailing Z.
     */
    @Test
    public void databaseTimesAreReadAndWrittenAsUtc() {
        assertEquals(T, DateUtil.datetime_from_utc("2015-03-04 22:30:15").getTime());
        assertEquals("2015-03-04 22:30:15", DateUtil.getDatetimeAsUtcIsoString(new Date(T)));
        assertEquals("2015-03-04 22:30:15", DateUtil.DateBuilder.withDate(new Date(T)).getUtcIsoString());
        assertEquals(T - 15000 - 30 * 60000 - 22 * 3600000L,
                DateUtil.DateBuilder.withDateUTC("2015-03-04").getDate().getTime());
        assertEquals("2015-03-04T22:30:15Z", DateUtil.iso8601FromDateTime(new Date(T)));
        assertEquals("2015-03-04T22:30:15Z", DateUtil.DateBuilder.withDateUTC("2015-03-04 22:30:15").getIso8601String());
    }

    /**
     * Every string in the array names T: 00:30 at +02:00 on March 5, 17:30 at -0500, 23:30 at +01,
     * and with or without milliseconds.
     */
    @Test
    public void serverIsoTimesInAnyZoneBecomeUtcDatabaseTimes() {
        String[] sameInstant = {"2015-03-04T22:30:15Z", "2015-03-05T00:30:15+02:00",
                "2015-03-04T17:30:15-0500", "2015-03-04T22:30:15.000Z", "2015-03-04T23:30:15+01"};
        for (String iso : sameInstant) {
            assertEquals(iso, "2015-03-04 22:30:15", DateUtil.DateBuilder.withDateIso8601(iso).getUtcIsoString());
            // a favorite merged from the server stores ISO text that the sync reads back
            assertEquals(iso, T, DateUtil.datetime_from_utc(iso).getTime());
        }
        // A fraction of .25 s adds 250 ms to T, and a time without seconds drops T's 15 s.
        assertEquals(T + 250, DateUtil.DateBuilder.withDateIso8601("2015-03-04T22:30:15.25Z").getDate().getTime());
        assertEquals(T - 15000, DateUtil.DateBuilder.withDateIso8601("2015-03-04T22:30Z").getDate().getTime());
    }

    /**
     * Null, a bare "0" and out-of-range fields all give null rather than a rolled-over date; a
     * builder made from unreadable text gives null from each getter.
     */
    @Test
    public void unreadableTimesGiveNull() {
        assertNull(DateUtil.datetime_from_utc(null));
        assertNull(DateUtil.datetime_from_utc("0"));
        assertNull(DateUtil.datetime_from_utc("2015-13-45 99:00:00"));
        DateUtil.DateBuilder bad = DateUtil.DateBuilder.withDateIso8601("yesterday");
        assertNull(bad.getDate());
        assertNull(bad.getUtcIsoString());
        assertNull(bad.getIso8601String());
        assertNull(DateUtil.midnight(null));
        assertFalse(DateUtil.isSameDay(null, new Date(T)));
    }

    @Test
    public void daysFollowTheDeviceZoneReadAtRefresh() {
        // 22:30 UTC is 17:30 in New York: same local day as 05:00 UTC (00:00 local) that day
        Date evening = new Date(T);
        // In March 2015 New York was on UTC-5, so its midnight on March 4 is 05:00 UTC; one second
        // earlier falls on March 3.
        Date localMidnight = DateUtil.datetime_from_utc("2015-03-04 05:00:00");
        assertEquals(localMidnight, DateUtil.midnight(evening));
        assertTrue(DateUtil.isSameDay(evening, localMidnight));
        assertFalse(DateUtil.isSameDay(evening, DateUtil.datetime_from_utc("2015-03-04 04:59:59")));

        // the zone is cached until refreshTimeZoneCache
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The default has changed to Tokyo, yet the cached New York midnight is still returned.
        assertEquals(localMidnight, DateUtil.midnight(evening));
        DateUtil.refreshTimeZoneCache();
        // 22:30 UTC is 07:30 on March 5 in Tokyo, whose midnight is 15:00 UTC on March 4
        assertEquals(DateUtil.datetime_from_utc("2015-03-04 15:00:00"), DateUtil.midnight(evening));
    }
}
