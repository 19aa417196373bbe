/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor. SQLCipher's native libraries are built for Android
 * devices and cannot load on the JVM, so net.sqlcipher here hands all work to the framework's
 * android.database.sqlite; its cursors are framework cursors that also carry this type.
 */
package net.sqlcipher;

/**
 * A cursor returned by the net.sqlcipher database; it is also an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
