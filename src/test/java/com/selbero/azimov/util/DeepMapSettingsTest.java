/*
 * Drives DeepMapSettings through the settings table: configure() writes a JSON text into the
 * CONFIG_deep_map row, reloads the settings and their key-value cache, then drops the
 * DeepMapSettings singleton so getInstance builds it from the new value. One test reads distances,
 * floors, visibility maps and regions from given and default configs. The other checks that a
 * version number above the stored one deletes the map's cache files once and stores the new
 * version in Prefs. tearDown clears the singleton and closes the database, so each test reads its
 * own config.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.OnlyDeepMapRegion;
import com.selbero.azimov.model.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The deep map configuration read from the CONFIG_deep_map setting, and the clearing of the deep
 * map's caches when its version rises.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepMapSettingsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The order matters: the row is updated first, the settings and their cache are reloaded next,
     * and only then is the instance cleared; otherwise getInstance would rebuild from stale
     * values. The JSON is pasted into the SQL text, so it must hold no single quote.
     */
    private DeepMapSettings configure(String json) {
        Database.getDB(mContext).execSQL("UPDATE settings SET value = '" + json + "' WHERE key = 'CONFIG_deep_map'");
        Settings.initSettings(mContext);
        Settings.reinitSettingsKVcache();
        DeepMapSettings.clearInstance();
        return DeepMapSettings.getInstance();
    }

    @After
    public void tearDown() {
        DeepMapSettings.clearInstance();
        Database.close();
    }

    /**
     * The first config sets startFloorLevel to -1 and groundFloor to 2, and the start floor read
     * back is 2. Without a regions key there is one OnlyDeepMapRegion and no switch to the Google
     * map; with a regions list the switch is allowed. The second config leaves out distances and
     * visibility, giving 1500, 2500 and {6=150}.
     */
    @Test
    public void distancesFloorsVisibilityAndRegionsComeFromTheConfig() {
        DeepMapSettings given = configure("{\"enabled\":1,\"showRoomDistance_android\":900,"
                + "\"hideRoomDistance_android\":1200,\"groundFloor\":2,\"startFloorLevel\":-1,"
                + "\"visibleTypes\":{\"3\":\"40\"}}");
        assertEquals(900, given.getShowRoomDistance());
        assertEquals(1200, given.getHideRoomDistance());
        assertEquals(2, given.getStartFloorLevel());
        assertEquals("{3=40}", given.getTypeVisibilityMap().toString());
        assertEquals("{0=150, 2=150}", given.getLabelVisibilityMap().toString());
        assertEquals(1, given.getRegionsList().size());
        assertTrue(given.getRegionsList().get(0) instanceof OnlyDeepMapRegion);
        assertFalse(given.canSwitchToGmap());
        // the sample's map regions have no deep map column
        assertFalse(given.isEnabled());

        DeepMapSettings defaults = configure("{\"enabled\":1,\"regions\":[{\"name\":\"Hall\"}]}");
        assertEquals(1500, defaults.getShowRoomDistance());
        assertEquals(2500, defaults.getHideRoomDistance());
        assertEquals("{6=150}", defaults.getTypeVisibilityMap().toString());
        assertTrue(defaults.canSwitchToGmap());
    }

    /**
     * The cache folder is chosen as the external one when present, else the internal one, and the
     * three files are created there beforehand.
     */
    @Test
    public void aHigherVersionClearsTheDeepMapCachesOnce() throws Exception {
        File cacheDir = Controller.getInstance().getExternalCacheDir() != null
                ? Controller.getInstance().getExternalCacheDir() : Controller.getInstance().getCacheDir();
        File tiles = new File(cacheDir, "mapcore_tiles");
        File routing = new File(cacheDir, "routing.db");
        File other = new File(cacheDir, "images.db");
        for (File file : new File[]{tiles, routing, other}) {
            assertTrue(file.createNewFile());
        }
        // Version 3 is above the stored version, so mapcore_tiles and routing.db are deleted,
        // images.db is left, and 3 is stored under pref_deep_map_version.
        configure("{\"version\":3}").clearDeepMap();
        assertFalse(tiles.exists());
        assertFalse(routing.exists());
        assertTrue(other.exists());
        assertEquals(3, Prefs.getInstance().get("pref_deep_map_version", -1));

        assertTrue(tiles.createNewFile());
        // The stored version is now 3, so the same config clears nothing and the newly made tiles
        // file stays.
        configure("{\"version\":3}").clearDeepMap();
        assertTrue(tiles.exists());
    }
}
