/*
 * Checks the static Settings reader against a settings table written by hand. Each test starts
 * from a fresh database file at the path the app uses for the current pid, fills it with five
 * rows, opens it through Database and loads it with Settings.initSettings. The tests expect key
 * lookups to ignore case and an empty value to yield the row's default_value. Missing keys,
 * unparsable values and a closed database are expected to yield the caller's default.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Settings read from the settings table of the open content database.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric's application context; it fixes the database folder and resolves
     * R.string.app_name in the first test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Database.close();
        // The path joins the folder from getDatabaseFolder, the pid and ".db" with no separator
        // added, so the test writes to the same name the app opens.
        File file = new File(Database.getDatabaseFolder(mContext) + Model.getPid() + ".db");
        // mkdirs makes the folder on a first run, and delete drops a file an earlier test left, so
        // the rows below are the only ones in the table.
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only three columns are made: key, value and default_value, and the empty-value row
        // relies on the third.
        db.execSQL("CREATE TABLE settings (key TEXT, value TEXT, default_value TEXT)");
        // Each row covers one case: a mixed-case key, an empty value with a default, a numeric
        // flag, a word no number or boolean parse accepts, and a JSON array of two items.
        String[][] rows = {
                { "CONFIG_Mixed_Case", "7", null },
                { "CONFIG_empty", "", "fallback" },
                { "CONFIG_flag", "1", null },
                { "CONFIG_word", "maybe", null },
                { "CONFIG_tabs", "[1,2]", null },
        };
        for (String[] row : rows) {
            db.execSQL("INSERT INTO settings VALUES (?, ?, ?)", row);
        }
        db.close();
        // The raw handle is closed before the app opens the file, and initSettings comes after
        // getDB so the settings load from the rows just written.
        Database.getDB(mContext);
        Settings.initSettings(mContext);
    }

    @After
    public void tearDown() {
        Database.close();
    }

    @Test
    public void keysIgnoreCaseAndMissingOnesGiveTheDefault() {
        assertEquals("7", Settings.getString("config_mixed_case"));
        // CONFIG_MIXED_CASE matches CONFIG_Mixed_Case and "7" parses, so the default 0 is never
        // used.
        assertEquals(7, Settings.getInt("CONFIG_MIXED_CASE", 0));
        // The stored value is empty, so the row's default_value "fallback" wins over the caller's
        // "x".
        assertEquals("fallback", Settings.getString("CONFIG_empty", "x"));
        assertNull(Settings.getString("CONFIG_missing"));
        assertEquals("def", Settings.getString("CONFIG_missing", "def"));
        // The overload taking a resource id turns it into text through the context, so a missing
        // key yields the app name.
        assertEquals(mContext.getString(R.string.app_name), Settings.getString("CONFIG_missing", R.string.app_name));
    }

    @Test
    public void unreadableValuesAndNoDatabaseGiveTheDefault() {
        assertTrue(Settings.getBoolean("CONFIG_flag", false));
        // For "maybe" the boolean getter returns whichever default it is given, true and then
        // false, so the word counts as neither.
        assertTrue(Settings.getBoolean("CONFIG_word", true));
        assertFalse(Settings.getBoolean("CONFIG_word", false));
        assertEquals(3, Settings.getInt("CONFIG_word", 3));
        assertEquals(4L, Settings.getLong("CONFIG_word", 4L));
        // "[1,2]" parses to two items; "maybe" does not parse, so the default "[0]" gives a length
        // of one.
        assertEquals(2, Settings.getJSONArray("CONFIG_tabs", "[]").length());
        assertEquals(1, Settings.getJSONArray("CONFIG_word", "[0]").length());

        // With the database closed, even a key the table holds yields the default 1 instead of 7.
        Database.close();
        assertEquals(1, Settings.getInt("CONFIG_Mixed_Case", 1));
    }
}
