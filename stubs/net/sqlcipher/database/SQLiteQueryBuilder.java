/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder. SQLCipher's native libraries
 * are built for Android devices and cannot load on the JVM, so this hands its work to the
 * framework's android.database.sqlite.SQLiteQueryBuilder.
 */
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

/**
 * Builds and runs a query on the tables it is given.
 */
public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder mBuilder =
            new android.database.sqlite.SQLiteQueryBuilder();

    /**
     * @param tables the FROM clause: a table name, or tables with their joins
     */
    public void setTables(String tables) {
        mBuilder.setTables(tables);
    }

    /**
     * Runs the query on the tables set before.
     *
     * @return a cursor on the result
     */
    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        return SQLiteDatabase.call(() -> new FrameworkCursor(mBuilder.query(db.unwrap(), projectionIn,
                selection, selectionArgs, groupBy, having, sortOrder)));
    }
}
