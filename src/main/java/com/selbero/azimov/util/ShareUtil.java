package com.selbero.azimov.util;

import com.selbero.azimov.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for texts the user shares or sends.
 */
public final class ShareUtil {

    /** A setting placeholder, "{:key:}", as in the app's other configurable texts. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{:([A-Za-z0-9_.]+):\\}");

    private ShareUtil() {
    }

    /**
     * The text with each "{:key:}" replaced by that setting's value ("" when unset).
     */
    public static String formatSettingsValues(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        // This is a StringBuffer because appendReplacement takes no StringBuilder before Java 9.
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = Settings.getString(m.group(1), "");
            // Quoting keeps "$" and "\" in a value literal; unquoted, a value such as "$5" would
            // be read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
