package com.selbero.azimov.util;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * Convenience class for dealing with sql queries + Arguments
 */
public class SqlQuery {

    /**
     * Selection args, take precedence over the appended arguments when set
     */
    @Deprecated
    public String[] selectionArgs = null;
    private StringBuilder sqlString = new StringBuilder();

    private ArrayList<String> sqlArgsString = new ArrayList<>();

    public void sqlAppend(String string) {
        // Each fragment is followed by a space, so fragments can be appended without separators of
        // their own.
        sqlString.append(string).append(" ");
    }

    public void sqlAppendFormat(String string, Object... format_args) {
        // Format arguments are put into the SQL text itself. Values should go through
        // sqlArgsAppend instead.
        sqlAppend(String.format(string, format_args));
    }

    public String getSql() {
        return sqlString.toString();
    }


    /**
     * Add an argument from string
     *
     * @param arg the argument
     */
    public void sqlArgsAppend(String arg) {
        sqlArgsString.add(arg);
    }

    public String[] getSqlArgs() {
        // When the deprecated selectionArgs is set, it fully replaces the appended args, which are
        // then ignored.
        return selectionArgs != null ? selectionArgs : sqlArgsString.toArray(new String[sqlArgsString.size()]);
    }

    /**
     * Prints the sql query string and its arguments
     */
    @Override
    public String toString() {
        return "SQL: " + getSql() + "\nArgs: " + Arrays.toString(getSqlArgs());
    }
}
