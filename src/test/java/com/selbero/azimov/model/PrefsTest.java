/*
 * Switches the current pid between two events to show that Prefs values are kept per pid, while
 * PrefsGlobal values are seen under every pid. tearDown clears the current pid so later tests do
 * not start under the last one set.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Event preferences belong to one pid, global ones to all.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @After
    public void tearDown() {
        Model.clearCurrentPid();
    }

    @Test
    public void eventPrefsFollowThePidGlobalPrefsDoNot() {
        Model.setPid("event_a");
        Prefs.getInstance().put("times_tapped", 2);
        PrefsGlobal.getInstance().put("Sync_username", "ann");

        Model.setPid("event_b");
        assertFalse(Prefs.getInstance().contains("times_tapped"));
        // With no value stored under this pid, get falls back to the default of 0.
        assertEquals(0, Prefs.getInstance().get("times_tapped", 0));
        assertEquals("ann", PrefsGlobal.getInstance().get("Sync_username", null));

        Model.setPid("event_a");
        assertEquals(2, Prefs.getInstance().get("times_tapped", 0));
    }
}
