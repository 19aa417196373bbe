/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException. SQLCipher's native libraries are built for
 * Android devices and cannot load on the JVM, so net.sqlcipher here hands all work to the
 * framework's android.database.sqlite and turns the framework's SQL errors into this type. It
 * extends android.database.SQLException, so code catching either type sees the error.
 */
package net.sqlcipher;

/**
 * An error from executing SQL.
 */
public class SQLException extends android.database.SQLException {

    /**
     * @param message what went wrong
     */
    public SQLException(String message) {
        super(message);
    }
}
