/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException. SQLCipher's native libraries are
 * built for Android devices and cannot load on the JVM, so net.sqlcipher here hands all work to the
 * framework's android.database.sqlite and rethrows the framework's SQL errors as this type.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * An error reported by SQLite.
 */
public class SQLiteException extends SQLException {

    /**
     * @param message what went wrong
     */
    public SQLiteException(String message) {
        super(message);
    }
}
