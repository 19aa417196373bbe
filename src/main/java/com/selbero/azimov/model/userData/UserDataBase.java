package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the helpers over the user database's tables.
 */
public abstract class UserDataBase {

    protected UserDataBase() {
    }

    /**
     * @return the writable user database
     */
    protected static SQLiteDatabase getDb() {
        return UserData.getInstance().getdb();
    }

    /**
     * @return the writable user database
     */
    protected static SQLiteDatabase getDb(Context context) {
        // The context is unused, so both overloads give the same database.
        return getDb();
    }

    /**
     * A query of one user-database table: Query.with(table, columns).where(..).whereArgs(..).getCursor().
     */
    protected static final class Query {

        private final String mTable;
        private final String[] mColumns;
        private String mWhere;
        private String[] mWhereArgs;

        /**
         * Instances are made through with().
         */
        private Query(String table, String[] columns) {
            mTable = table;
            mColumns = columns;
        }

        public static Query with(String table, String[] columns) {
            return new Query(table, columns);
        }

        /**
         * Each setter replaces the earlier value, so only the last where is kept.
         */
        public Query where(String where) {
            mWhere = where;
            return this;
        }

        public Query whereArgs(String[] args) {
            mWhereArgs = args;
            return this;
        }

        /**
         * @return the rows; the caller closes the cursor
         */
        public Cursor getCursor() {
            // With no where, every row of the table comes back, all pids included.
            return getDb().query(mTable, mColumns, mWhere, mWhereArgs, null, null, null);
        }
    }
}
