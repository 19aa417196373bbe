package com.selbero.azimov.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helpers.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; null counts as "".
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 is named explicitly, so the hash does not depend on the device charset.
            byte[] hash = digest.digest((s == null ? "" : s).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : hash) {
                // The mask keeps a negative byte to two digits: -1 prints "ff", and 10 prints
                // "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5.
            throw new IllegalStateException(e);
        }
    }
}
