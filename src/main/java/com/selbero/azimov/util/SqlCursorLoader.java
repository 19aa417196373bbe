package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.selbero.azimov.model.Database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A cursor loader over the content database: a raw query, a SqlQuery or a table query.
 */
public class SqlCursorLoader extends CursorLoader {

    private SQLiteDatabase mDb;
    private SqlQuery mSqlQuery;
    private String mRawSql;
    private String[] mArgs;
    private String mTable;
    private String[] mColumns;
    private String mSelection;
    private String mOrderBy;

    /**
     * Runs the query on the open content database when loaded.
     */
    public SqlCursorLoader(Context context, SqlQuery query) {
        super(context);
        // Only the query is set, so loadInBackground takes the SqlQuery branch and looks the
        // database up at load time.
        mSqlQuery = query;
    }

    /**
     * A table query on the given database.
     */
    public SqlCursorLoader(Context context, SQLiteDatabase db, String table, String[] columns,
                           String selection, String[] args, String orderBy) {
        super(context);
        mDb = db;
        mTable = table;
        mColumns = columns;
        mSelection = selection;
        mArgs = args;
        mOrderBy = orderBy;
    }

    /**
     * A raw query on the given database.
     */
    public SqlCursorLoader(Context context, SQLiteDatabase db, String rawSql, String[] args) {
        super(context);
        mDb = db;
        mRawSql = rawSql;
        mArgs = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c;
        // Each constructor sets only its own fields. A SqlQuery wins over raw SQL, and raw SQL
        // over a table query.
        if (mSqlQuery != null) {
            c = Database.getDB(getContext()).query(mSqlQuery);
        } else if (mRawSql != null) {
            c = mDb.rawQuery(mRawSql, mArgs);
        } else {
            // Table queries have no grouping: groupBy and having are always null.
            c = mDb.query(mTable, mColumns, mSelection, mArgs, null, null, mOrderBy);
        }
        // Without counting here, the query would run lazily on the first read, on the main thread.
        if (c != null) {
            // fill the window here, on the loader's thread
            c.getCount();
        }
        return c;
    }
}
