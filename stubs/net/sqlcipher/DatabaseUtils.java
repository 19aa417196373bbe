/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils. SQLCipher's native libraries are built for
 * Android devices and cannot load on the JVM, so net.sqlcipher here hands all work to the
 * framework's android.database.
 */
package net.sqlcipher;

/**
 * SQL helpers.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /**
     * Quotes a string as an SQL literal: wraps it in single quotes and doubles the quotes inside.
     *
     * @param value the text
     * @return the SQL literal
     */
    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
