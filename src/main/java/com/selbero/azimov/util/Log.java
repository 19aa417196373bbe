package com.selbero.azimov.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: a thin layer over android.util.Log whose tag may be any object. A String tag
 * is used as it is; any other object (or class) is named by the simple name of its class.
 */
public final class Log {

    private Log() {
    }

    /**
     * The tag text for the given tag object.
     */
    static String tag(Object tag) {
        // A null tag logs under "null" instead of failing.
        if (tag == null) {
            return "null";
        }
        if (tag instanceof CharSequence) {
            return tag.toString();
        }
        // A Class is named by itself, so Log.d(Foo.class, ...) and Log.d(this, ...) from Foo share
        // the tag "Foo".
        Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        // anonymous classes have no simple name
        return c.getSimpleName().isEmpty() ? c.getName() : c.getSimpleName();
    }

    /**
     * Logs a debug message.
     */
    public static void d(Object tag, String msg) {
        // String.valueOf turns a null message into "null", since android.util.Log throws on a null
        // message. The same holds for i, w and e.
        android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    /**
     * Logs an info message.
     */
    public static void i(Object tag, String msg) {
        android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    /**
     * Logs a warning.
     */
    public static void w(Object tag, String msg) {
        android.util.Log.w(tag(tag), String.valueOf(msg));
    }

    /**
     * Logs an error.
     */
    public static void e(Object tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    /**
     * Logs an error with its cause.
     */
    public static void e(Object tag, String msg, Throwable tr) {
        android.util.Log.e(tag(tag), String.valueOf(msg), tr);
    }

    /**
     * Logs a developer message: printed only where the developer has turned the tag's debug
     * level on (e.g. "adb shell setprop log.tag.GameApi DEBUG"), never on users' devices.
     */
    public static void dev(Object tag, String msg) {
        String t = tag(tag);
        // On some Android versions isLoggable throws IllegalArgumentException for a tag over 23
        // characters, so a longer tag stays silent instead.
        if (t.length() <= 23 && android.util.Log.isLoggable(t, android.util.Log.DEBUG)) {
            android.util.Log.d(t, String.valueOf(msg));
        }
    }

    /**
     * Logs a reminder that a piece of code has outlived its date: printed as a warning once the
     * given day ("yyyy-MM-dd") has passed, silent before it.
     */
    public static void xpire(Object tag, String date, String msg) {
        if (isExpired(date, new Date())) {
            android.util.Log.w(tag(tag), "EXPIRED since " + date + ": " + msg);
        }
    }

    /**
     * True when now is on or after the given day; an unreadable date counts as expired.
     */
    static boolean isExpired(String date, Date now) {
        try {
            // A new format is made on each call, since SimpleDateFormat is not thread-safe. The
            // parsed day begins at midnight in the device's time zone, so expiry starts at that
            // local midnight.
            Date expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return !now.before(expiry);
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }
}
