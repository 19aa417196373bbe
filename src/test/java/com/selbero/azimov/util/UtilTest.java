/*
 * Checks helpers that screens and configuration use: Util turns class names and settings into
 * classes, ShareUtil fills {:key:} placeholders from the settings table, and ViewUtil parses hex
 * colours and fills description texts. The placeholder test builds its own event database file
 * before the app opens it. tearDown closes the database so the next test opens it afresh.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spanned;
import android.widget.TextView;

import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Slideshow_Activity_Fragment;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Rules of the helpers that screens and configuration lean on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Database.close();
    }

    /**
     * A name with a package is loaded as given, and a bare name is looked for in the fragments
     * package. A bare name that matches no class gives null, as does null.
     */
    @Test
    public void classNamesResolveFullyOrBareInTheScreenPackage() {
        assertSame(Slideshow_Activity_Fragment.class,
                Util.getClassFromString("com.selbero.azimov.fragments.Slideshow_Activity_Fragment"));
        // Nav registers "/gallery" with the bare name
        assertSame(Slideshow_Activity_Fragment.class, Util.getClassFromString("Slideshow_Activity_Fragment"));
        // bare names registered for screens of other platforms resolve to nothing
        assertNull(Util.getClassFromString("AttendeeEmailVC"));
        assertNull(Util.getClassFromString(null));
        // With no class set under the key, the given default class is returned.
        assertSame(String.class, Util.getClassFromSettings("CONFIG_class_unset", String.class));
    }

    @Test
    public void settingPlaceholdersAreFilledFromTheSettingsTable() {
        // The file is deleted and created again so that Database.getDB opens exactly this table
        // and row. It must exist before getDB and initSettings run.
        File file = new File(Database.getDatabaseFolder(mContext) + Model.getPid() + ".db");
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE settings (key TEXT, value TEXT, default_value TEXT)");
        db.execSQL("INSERT INTO settings VALUES ('INFO_event_name', 'Expo $1', NULL)");
        db.close();
        Database.getDB(mContext);
        Settings.initSettings(mContext);

        // The "$1" in the value stays literal, so the value is not read as a replacement pattern.
        // "{:not a key:}" with spaces is left alone, and an unknown key becomes empty, which
        // leaves the trailing space.
        assertEquals("Feedback on Expo $1 {:not a key:} ",
                ShareUtil.formatSettingsValues("Feedback on {:INFO_event_name:} {:not a key:} {:INFO_unset:}"));
    }

    @Test
    public void hexColoursWithOrWithoutHashElseTheDefault() {
        // Six digits without a hash get full alpha, which is Color.RED. Eight digits with a hash
        // are read as alpha then RGB, in either case. Unreadable text returns the given default,
        // here 7, and empty text with a null default gives null.
        assertEquals(Integer.valueOf(Color.RED), ViewUtil.parseHexaColor("FF0000", null));
        assertEquals(Integer.valueOf(0x80FF0000), ViewUtil.parseHexaColor("#80ff0000", null));
        assertEquals(Integer.valueOf(7), ViewUtil.parseHexaColor("red-ish", 7));
        assertNull(ViewUtil.parseHexaColor("", null));
    }

    @Test
    public void descriptionsKeepLinesAndOpenLinksInTheApp() {
        // Plain text with an ampersand and blank lines must come back unchanged.
        TextView plain = new TextView(mContext);
        ViewUtil.setDescriptionText("Welcome & enjoy!\n\nid 42", plain);
        assertEquals("Welcome & enjoy!\n\nid 42", plain.getText().toString());

        TextView html = new TextView(mContext);
        ViewUtil.setDescriptionText("<p>See <a href=\"https://example.org\">site</a></p>", html);
        // The HTML link must become exactly one InAppBrowserURLSpan carrying the href.
        InAppBrowserURLSpan[] links = ((Spanned) html.getText()).getSpans(0, html.length(), InAppBrowserURLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org", links[0].getURL());
    }
}
