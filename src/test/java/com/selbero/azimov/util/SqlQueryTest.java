package com.selbero.azimov.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SqlQueryTest {

    @Test
    public void appendedFragmentsAndArgumentsBuildOneQuery() {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT * FROM event");
        query.sqlAppendFormat("WHERE %s = ?", "serial");
        query.sqlArgsAppend("7");
        assertEquals("SELECT * FROM event WHERE serial = ? ", query.getSql());
        assertArrayEquals(new String[] {"7"}, query.getSqlArgs());

        query.selectionArgs = new String[] {"8"};
        assertArrayEquals(new String[] {"8"}, query.getSqlArgs());
    }

    @Test
    public void containsAllElementsComparesEveryInnerString() {
        String[] outer = {"a", " b", null};
        assertTrue(ArrayUtil.containsAllElements(outer, new String[0]));
        assertTrue(ArrayUtil.containsAllElements(outer, new String[] {"a", null}));
        assertFalse(ArrayUtil.containsAllElements(outer, new String[] {"a", "b"}));
        assertTrue(ArrayUtil.containsString(outer, "b", true));
    }
}
