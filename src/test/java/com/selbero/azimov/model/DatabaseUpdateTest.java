/*
 * Checks Database.checkForUpdate against a local server that serves files from a temporary folder.
 * setUp maps /db/ on the server to that folder and writes the server's URL into the
 * API_database_url setting before Settings.initSettings reads the settings. check turns each
 * listener callback into a short word in mCalls and waits while a download runs, so the test
 * compares these call sequences. tearDown closes the database and registers DatabaseApi again on
 * the server returned by StubServer.start().
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.Settings;
import com.selbero.stubserver.DatabaseApi;
import com.selbero.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The check for a newer database on the server, its download and the switch to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    /**
     * JUnit creates the folder before each test and deletes it afterwards, so every test begins
     * with nothing to serve.
     */
    @Rule
    public TemporaryFolder mServerFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * One word per listener callback, in the order the callbacks happen.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer server = StubServer.start(0);
        server.serveFolder("/db/", mServerFolder.getRoot());
        Database.close();
        // The URL must be stored before Settings.initSettings, which then reads it from the
        // settings table.
        Database.getDB(mContext).execSQL("UPDATE settings SET value = '" + server.baseUrl()
                + "/db/sample_event.db' WHERE key = 'API_database_url'");
        Settings.initSettings(mContext);
    }

    @After
    public void tearDown() throws Exception {
        Database.close();
        // the next tests get the build's database again
        new DatabaseApi().register(StubServer.start());
    }

    @Test
    public void aNewerDatabaseIsDownloadedOnceAndSwitchedIn() throws Exception {
        // nothing on the server yet
        check();
        // With no file served, the only callback is the error.
        assertEquals("[error]", mCalls.toString());

        // The newer database is a copy of the open one with event 101 renamed. It is closed before
        // the check, so the served file is complete.
        File newer = new File(mServerFolder.getRoot(), "sample_event.db");
        Files.copy(new File(Database.getDB().getSQLiteDatabase().getPath()).toPath(), newer.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE event SET name = 'Opening Keynote, moved' WHERE serial = 101");
        db.close();

        mCalls.clear();
        check();
        // The download has to reach 100 and end with ready, with no error along the way.
        assertTrue(mCalls.toString(), mCalls.contains("progress 100"));
        assertEquals("ready", mCalls.get(mCalls.size() - 1));
        assertFalse(mCalls.contains("error"));

        // as DBDownloadControllerImpl does on onNewDatabaseReady
        Prefs.getInstance().put(Database.PREF_NEW_DATABASE_AVAILABLE, true);
        // openAvailableDatabase switches to the downloaded file and clears the flag; event 101
        // then has its new name.
        assertTrue(Database.isNewDatabaseAvailable(mContext));
        Database.openAvailableDatabase(mContext);
        assertFalse(Database.isNewDatabaseAvailable(mContext));
        assertEquals("Opening Keynote, moved", new Event(101).name());

        // the server has nothing newer now
        mCalls.clear();
        // Database.clearDBTimeCheck is called before the third check. With the newer file now in
        // use, no callback fires at all.
        Database.clearDBTimeCheck();
        check();
        assertEquals("[]", mCalls.toString());
    }

    /**
     * Waits at most 200 times 50 ms, ten seconds, while isDatabaseDownloading holds. If no
     * download started, it returns at once.
     */
    private void check() throws InterruptedException {
        Database.checkForUpdate(mContext, new Database.OnModelInitializeListener() {
            @Override
            public void promptDownloadDatabase() {
                mCalls.add("prompt");
            }

            @Override
            public void databaseAvailableLocally(boolean yes) {
                mCalls.add("local");
            }

            @Override
            public void setDatabaseDownloadProgress(int progress) {
                // Only 100 is recorded, so the number of progress steps does not change mCalls.
                if (progress == 100) {
                    mCalls.add("progress 100");
                }
            }

            @Override
            public void onNewDatabaseReady() {
                mCalls.add("ready");
            }

            @Override
            public void onDatabaseDownloadError(String error) {
                mCalls.add("error");
            }
        });
        for (int i = 0; i < 200 && Database.isDatabaseDownloading(); i++) {
            Thread.sleep(50);
        }
    }
}
