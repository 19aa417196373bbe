package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The content database of the current pid: the file "pid.db" in the database folder, first copied
 * from the packaged assets (databases/), later replaced by newer files downloaded from the server
 * named by the setting API_database_url.
 */
public final class Database {

    private static final String TAG = "Database";

    /** Prefs flag: a downloaded file waits to be opened. */
    public static final String PREF_NEW_DATABASE_AVAILABLE = "com.selbero.azimov.model.Database.PREF_NEW_DATABASE_AVAILABLE";
    /** Prefs: false once a downloaded database has replaced the packaged one. */
    private static final String PREF_IS_DB_PACKAGED = "com.selbero.azimov.model.Database.PREF_IS_DB_PACKAGED";
    /** Prefs: the server's Last-Modified time (ms) of the database in use, "0" for the packaged one. */
    private static final String PREF_DB_LAST_MODIFIED = "com.selbero.azimov.model.Database.PREF_DB_LAST_MODIFIED";
    /** Prefs: the Last-Modified time of the downloaded file that waits to be opened. */
    private static final String PREF_NEW_DB_LAST_MODIFIED = "com.selbero.azimov.model.Database.PREF_NEW_DB_LAST_MODIFIED";

    private static final String EXTENSION = ".db";
    private static final String EXTENSION_NEW = ".db.new";
    private static final String EXTENSION_DOWNLOAD = ".db.download";

    private static Context sContext;
    private static SqliteDB sDb;
    /**
     * Volatile because the download thread clears the flag while other threads read it.
     */
    private static volatile boolean sDownloading;
    /** The last server time seen in this run; a check that finds it again does not download. */
    private static long sLastModifiedServer;

    private Database() {
    }

    /**
     * Listener of the start and of the database download.
     */
    public interface OnModelInitializeListener {
        /** The user should be asked whether to download the database. */
        void promptDownloadDatabase();

        /** Whether a database could be opened at start. */
        void databaseAvailableLocally(boolean yes);

        /** Download progress, 0 to 100. */
        void setDatabaseDownloadProgress(int progress);

        /** A downloaded database is ready to be opened. */
        void onNewDatabaseReady();

        /** The update check or the download failed. */
        void onDatabaseDownloadError(String error);
    }

    /**
     * Keeps the application context and closes a database opened for another pid.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        // The pid may have changed since the file was opened. Comparing the path finds a database
        // that belongs to another pid.
        if (sDb != null && !sDb.getSQLiteDatabase().getPath().equals(getDatabaseFile(sContext).getPath())) {
            close();
        }
    }

    /**
     * @return the folder of the content databases, ending with a separator
     */
    public static String getDatabaseFolder(Context context) {
        return Model.getAppFolder(context) + File.separator + "databases" + File.separator;
    }

    private static File getDatabaseFile(Context context, String extension) {
        // For pid "42", this gives "42.db" for the file in use, "42.db.new" for the one waiting
        // and "42.db.download" for the one being written.
        return new File(getDatabaseFolder(context) + Model.getPid() + extension);
    }

    private static File getDatabaseFile(Context context) {
        return getDatabaseFile(context, EXTENSION);
    }

    /**
     * Opens the database of the current pid if there is one (the packaged one is copied first).
     *
     * @return true when a database is open or a downloaded one waits to be opened
     */
    public static boolean checkDatabaseAvailableAppStart(Context context) {
        // A downloaded file that waits to be opened counts as available even when no database
        // could be opened.
        return getDB(context) != null || isNewDatabaseAvailable(context);
    }

    /**
     * @return the open database, or null when none is open yet
     */
    public static SqliteDB getDB() {
        // Never opens the file; it returns null until getDB(Context) has opened it.
        return sDb;
    }

    /**
     * @return the open database, opening the file of the current pid if needed (copied from the
     * packaged one when there is none yet); null when there is no file
     */
    public static synchronized SqliteDB getDB(Context context) {
        // A database that was closed elsewhere is opened again.
        if (sDb == null || !sDb.getSQLiteDatabase().isOpen()) {
            File file = getDatabaseFile(context);
            if (!file.exists()) {
                try {
                    // The asset has the same name as the file, for example "databases/42.db".
                    FileUtil.writeInputToFile(context.getAssets().open("databases/" + file.getName()), file);
                } catch (IOException e) {
                    Log.i(TAG, "no packaged database " + file.getName());
                    // Without a packaged file nothing is created, and callers get null.
                    return null;
                }
            }
            sDb = new SqliteDB(SQLiteDatabase.openOrCreateDatabase(file, "", null));
        }
        return sDb;
    }

    /**
     * @return true when a database is open
     */
    public static boolean isDBOpened() {
        return sDb != null && sDb.getSQLiteDatabase().isOpen();
    }

    /**
     * Closes the open database.
     */
    public static synchronized void close() {
        if (sDb != null) {
            sDb.close();
            sDb = null;
        }
    }

    /**
     * @return true when the database in use is the one shipped with the app
     */
    public static boolean isDbPackaged(Context context) {
        return Prefs.getInstance().get(PREF_IS_DB_PACKAGED, true);
    }

    /**
     * Marks the database in use as packaged or downloaded.
     */
    public static void setIsDbPackaged(boolean packaged) {
        Prefs.getInstance().put(PREF_IS_DB_PACKAGED, packaged);
    }

    /**
     * Forgets the server time seen in this run, so the next check may download again.
     */
    public static void clearDBTimeCheck() {
        sLastModifiedServer = 0;
    }

    /**
     * @return true while a download runs
     */
    public static boolean isDatabaseDownloading() {
        return sDownloading;
    }

    /**
     * @return true when a downloaded database waits to be opened
     */
    public static boolean isNewDatabaseAvailable(Context context) {
        // Both the flag and the ".db.new" file are needed; either one alone does not count.
        return Prefs.getInstance().get(PREF_NEW_DATABASE_AVAILABLE, false)
                && getDatabaseFile(context, EXTENSION_NEW).exists();
    }

    /**
     * Replaces the database in use by the downloaded one and opens it.
     */
    public static void openAvailableDatabase(Context context) {
        if (!isNewDatabaseAvailable(context)) {
            return;
        }
        switchFiles(context);
        if (getDB(context) != null) {
            Model.postOpenDatabase(context, true);
        }
    }

    private static synchronized void switchFiles(Context context) {
        // The open database is closed before its file is deleted and replaced.
        close();
        File current = getDatabaseFile(context);
        if (current.exists() && !current.delete()) {
            Log.e(TAG, "cannot delete " + current);
        }
        if (!getDatabaseFile(context, EXTENSION_NEW).renameTo(current)) {
            Log.e(TAG, "cannot rename the new database to " + current);
        }
        // The downloaded file's server time becomes the time of the database in use, and later
        // checks send it. The default is "0".
        Prefs.getInstance().put(PREF_DB_LAST_MODIFIED, Prefs.getInstance().get(PREF_NEW_DB_LAST_MODIFIED, "0"));
        Prefs.getInstance().put(PREF_NEW_DATABASE_AVAILABLE, false);
    }

    /**
     * Asks the server, in the background, for a database newer than the one in use
     * (If-Modified-Since); a newer one is downloaded with progress and reported ready.
     */
    public static void checkForUpdate(final Context context, final OnModelInitializeListener listener) {
        final String url = Settings.getString("API_database_url", "");
        // Without a URL, no check is made. While a download runs, a second one is not started.
        if (url.isEmpty() || sDownloading) {
            return;
        }
        sDownloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    update(context, url, listener);
                } finally {
                    // The flag is cleared even when the update throws.
                    sDownloading = false;
                }
            }
        }, TAG).start();
    }

    private static void update(Context context, String url, OnModelInitializeListener listener) {
        HttpURLConnection connection = null;
        try {
            long inUse = Long.parseLong(Prefs.getInstance().get(PREF_DB_LAST_MODIFIED, "0"));
            // Taking the later of the two times means a file that was downloaded but not yet
            // opened is not downloaded again in this run.
            long since = Math.max(inUse, sLastModifiedServer);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 0 means no time is known, so the request is sent without a condition.
            if (since > 0) {
                connection.setIfModifiedSince(since);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i(TAG, "no newer database");
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                // Listener calls come from this background thread.
                listener.onDatabaseDownloadError("HTTP " + code);
                return;
            }
            long lastModified = connection.getLastModified();
            // This repeats the condition for servers that answer 200 despite If-Modified-Since. A
            // missing Last-Modified (0) always downloads.
            if (lastModified != 0 && lastModified <= since) {
                return;
            }
            // The file is written under ".db.download" and renamed only when complete, so a
            // partial file never appears as ".db.new".
            File download = getDatabaseFile(context, EXTENSION_DOWNLOAD);
            download.getParentFile().mkdirs();
            // This is -1 when the server sends no length. In that case no progress is reported
            // until the final 100.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(download);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                int progress = -1;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    // A report is made only when the whole percent changes. For a file of
                    // 1,000,000 bytes, each 8192-byte read adds about 0.8%, so there are about 100
                    // calls.
                    if (total > 0 && (int) (read * 100 / total) != progress) {
                        progress = (int) (read * 100 / total);
                        listener.setDatabaseDownloadProgress(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!download.renameTo(getDatabaseFile(context, EXTENSION_NEW))) {
                listener.onDatabaseDownloadError("cannot store the database");
                return;
            }
            // The times are stored only after the file is complete and renamed. A failed download
            // therefore leaves the next check unchanged.
            sLastModifiedServer = lastModified;
            Prefs.getInstance().put(PREF_NEW_DB_LAST_MODIFIED, Long.toString(lastModified));
            listener.setDatabaseDownloadProgress(100);
            listener.onNewDatabaseReady();
        } catch (IOException e) {
            Log.e(TAG, "checkForUpdate", e);
            listener.onDatabaseDownloadError(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
