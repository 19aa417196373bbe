package com.selbero.azimov.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data helpers.
 */
public final class DataUtil {

    private DataUtil() {
    }

    /**
     * True for null or a text of blanks only.
     */
    public static boolean isStringEmpty(String s) {
        // trim() drops every character up to the space character, so tabs and line breaks also
        // count as blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Copies everything the input gives into the output; neither is closed.
     */
    public static void streamFromStream(OutputStream out, InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read may fill only part of the buffer, so only the count it returns is written. A return
        // of -1 ends the copy.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
