/*
 * Checks SqlQuery's building of SQL text and arguments, and ArrayUtil's containment and removal
 * helpers, with plain JUnit and no Android runtime.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SqlQueryTest {

    /**
     * Each appended fragment is followed by a space, and sqlAppendFormat fills %s before
     * appending. Assigning selectionArgs directly replaces what getSqlArgs returns.
     */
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

    /**
     * An empty inner array is always contained, and a null in the inner array matches the null in
     * the outer one. Plain containment needs exact strings, so "b" does not match " b", while
     * containsString with true does match it.
     */
    @Test
    public void containsAllElementsComparesEveryInnerString() {
        String[] outer = {"a", " b", null};
        assertTrue(ArrayUtil.containsAllElements(outer, new String[0]));
        assertTrue(ArrayUtil.containsAllElements(outer, new String[] {"a", null}));
        assertFalse(ArrayUtil.containsAllElements(outer, new String[] {"a", "b"}));
        assertTrue(ArrayUtil.containsString(outer, "b", true));
    }

    /**
     * Every match is removed, both 2s in the Integer array included. The result can be cast back
     * to String[], and an array without a match, or an empty one, comes back with the same
     * content.
     */
    @Test
    public void removeDropsEveryMatchKeepingTheArrayType() {
        String[] left = (String[]) ArrayUtil.remove(new String[] {"a", "b", "c"}, "b");
        assertArrayEquals(new String[] {"a", "c"}, left);
        assertArrayEquals(new String[] {"a"}, ArrayUtil.remove(new String[] {"a"}, "b"));
        assertArrayEquals(new Integer[] {1, 3}, ArrayUtil.remove(new Integer[] {1, 2, 3, 2}, 2));
        assertEquals(0, ArrayUtil.remove(new String[0], "a").length);
    }
}
