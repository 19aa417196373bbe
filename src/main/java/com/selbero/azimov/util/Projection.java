package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The column list of a SELECT, kept in order so callers can find a column's position in the
 * cursor by the name it was added with.
 */
public class Projection {

    private final List<String> mColumns = new ArrayList<>();

    /**
     * @param columns the select expressions, e.g. "event.name" or "n.serial AS n_serial"
     */
    public Projection(String... columns) {
        // The list order is the cursor column order that index() relies on.
        mColumns.addAll(Arrays.asList(columns));
    }

    /**
     * Appends one column at the end of the list.
     *
     * @return this projection
     */
    public Projection addColumn(String column) {
        mColumns.add(column);
        return this;
    }

    /**
     * @return the columns joined with commas, ready for a SELECT
     */
    public String columnsSql() {
        return TextUtils.join(", ", mColumns);
    }

    /**
     * @return the columns as an array, for a query builder
     */
    public String[] columnsSqlArray() {
        // A new array is made on each call; changing it leaves the projection as it is.
        return mColumns.toArray(new String[mColumns.size()]);
    }

    /**
     * @param column the column as it was added, or its alias
     * @return the position of the column in the cursor, or -1 when it is not in the projection
     */
    public int index(String column) {
        for (int i = 0; i < mColumns.size(); i++) {
            String c = mColumns.get(i);
            // The match is case-sensitive. "n.serial AS n_serial" is found by "n_serial" or by its
            // whole text, but not by "n.serial" or "as n_serial". The first match wins.
            if (c.equals(column) || c.endsWith(" AS " + column)) {
                return i;
            }
        }
        return -1;
    }
}
