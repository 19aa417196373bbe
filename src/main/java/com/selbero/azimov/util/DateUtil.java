package com.selbero.azimov.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Times in the databases are UTC strings "yyyy-MM-dd HH:mm:ss" ("UTC ISO" below);
 * servers exchange ISO 8601 strings ("yyyy-MM-dd'T'HH:mm:ss'Z'" when sent). Day rules (same day,
 * midnight) use the device's time zone, read once and kept until {@link #refreshTimeZoneCache()}.
 */
public final class DateUtil {

    private static final String TAG = "DateUtil";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final String UTC_ISO_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Read when the class loads and kept until refreshTimeZoneCache runs.
     */
    private static TimeZone sLocalTimeZone = TimeZone.getDefault();

    private DateUtil() {
    }

    /**
     * Reads the device's time zone again (after it changed, or when a new database opens).
     */
    public static synchronized void refreshTimeZoneCache() {
        sLocalTimeZone = TimeZone.getDefault();
    }

    private static synchronized TimeZone localTimeZone() {
        return sLocalTimeZone;
    }

    /**
     * A new format is made on each call because SimpleDateFormat is not thread-safe. Non-lenient
     * parsing rejects out-of-range fields such as month 13.
     */
    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        format.setLenient(false);
        return format;
    }

    /**
     * Parses a database time ("yyyy-MM-dd HH:mm:ss" in UTC, or just "yyyy-MM-dd"); an ISO 8601
     * string is accepted too. Null for null or unreadable text.
     */
    public static Date datetime_from_utc(String utc) {
        if (utc == null) {
            return null;
        }
        String text = utc.trim();
        // A 'T' at index 0 does not count, so such text goes through the patterns below.
        if (text.indexOf('T') > 0) {
            return parseIso8601(text);
        }
        // The longest pattern comes first. parse(String) ignores trailing text, so "yyyy-MM-dd"
        // alone would accept a full time and drop the hours.
        String[] patterns = {UTC_ISO_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return utcFormat(pattern).parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        Log.w(TAG, "datetime_from_utc: unreadable date '" + utc + "'");
        return null;
    }

    /**
     * Parses an ISO 8601 date and time: "yyyy-MM-ddTHH:mm[:ss[.fraction]]" with "Z", "+hh:mm",
     * "+hhmm", "+hh" or no zone (then UTC). Null for null or unreadable text.
     */
    static Date parseIso8601(String iso) {
        if (iso == null) {
            return null;
        }
        String text = iso.trim();
        int t = text.indexOf('T');
        if (t < 0) {
            // Text with no 'T' takes the database path. That path calls back here only when it
            // finds a 'T', so the two never loop.
            return datetime_from_utc(text);
        }
        // split the zone off the time part
        String zone = "+0000";
        String time = text.substring(t + 1);
        if (time.endsWith("Z") || time.endsWith("z")) {
            time = time.substring(0, time.length() - 1);
        } else {
            // Only the time part is searched, so the dashes of the date are not taken as a zone
            // sign.
            int sign = Math.max(time.lastIndexOf('+'), time.lastIndexOf('-'));
            if (sign > 0) {
                // The zone is brought to the four-digit form that Z parses: "+05:30" gives
                // "+0530", "+05" gives "+0500".
                String z = time.substring(sign + 1).replace(":", "");
                if (z.length() == 2) {
                    z += "00";
                }
                zone = time.charAt(sign) + z;
                time = time.substring(0, sign);
            }
        }
        // drop a fraction of seconds, keeping milliseconds
        int millis = 0;
        int dot = time.indexOf('.');
        if (dot > 0) {
            // Digits past milliseconds are cut, not rounded. For example, ".5" gives 500 and
            // ".123456" gives 123.
            String fraction = (time.substring(dot + 1) + "00").substring(0, 3);
            try {
                millis = Integer.parseInt(fraction);
            } catch (NumberFormatException e) {
                return null;
            }
            time = time.substring(0, dot);
        }
        // "HH:mm" gets ":00" so it fits the pattern with seconds.
        if (time.length() == 5) {
            time += ":00";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            format.setLenient(false);
            // For example, "2020-01-02T10:15:30.5+02:00" is parsed as "2020-01-02T10:15:30+0200",
            // and 500 ms are added after.
            Date date = format.parse(text.substring(0, t) + "T" + time + zone);
            return new Date(date.getTime() + millis);
        } catch (ParseException e) {
            Log.w(TAG, "parseIso8601: unreadable date '" + iso + "'");
            return null;
        }
    }

    /**
     * The date as a database time: "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    public static String getDatetimeAsUtcIsoString(Date date) {
        return date == null ? null : utcFormat(UTC_ISO_FORMAT).format(date);
    }

    /**
     * The date in the ISO 8601 form the servers take: "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC).
     */
    public static String iso8601FromDateTime(Date date) {
        return date == null ? null : utcFormat(ISO8601_FORMAT).format(date);
    }

    /**
     * True when both dates fall on the same day of the device's time zone.
     */
    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        // Both dates are read in the cached zone. Equal year and day-of-year means the same day.
        Calendar ca = Calendar.getInstance(localTimeZone());
        ca.setTime(a);
        Calendar cb = Calendar.getInstance(localTimeZone());
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The start (00:00:00.000) of the date's day in the device's time zone; null for null.
     */
    public static Date midnight(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance(localTimeZone());
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Builds a date from one form and gives it in another. A text that cannot be read gives a
     * null date, and null strings.
     */
    public static class DateBuilder {

        private final Date mDate;

        private DateBuilder(Date date) {
            mDate = date;
        }

        /**
         * The current time.
         */
        public static DateBuilder withDateNow() {
            return new DateBuilder(new Date());
        }

        /**
         * The given date.
         */
        public static DateBuilder withDate(Date date) {
            return new DateBuilder(date);
        }

        /**
         * A database time ("yyyy-MM-dd HH:mm:ss", UTC).
         */
        public static DateBuilder withDateUTC(String utc) {
            return new DateBuilder(datetime_from_utc(utc));
        }

        /**
         * An ISO 8601 time.
         */
        public static DateBuilder withDateIso8601(String iso) {
            return new DateBuilder(parseIso8601(iso));
        }

        /**
         * The date, or null.
         */
        public Date getDate() {
            return mDate;
        }

        /**
         * The date as a database time ("yyyy-MM-dd HH:mm:ss", UTC).
         */
        public String getUtcIsoString() {
            return getDatetimeAsUtcIsoString(mDate);
        }

        /**
         * The date in server ISO 8601 form.
         */
        public String getIso8601String() {
            return iso8601FromDateTime(mDate);
        }
    }
}
