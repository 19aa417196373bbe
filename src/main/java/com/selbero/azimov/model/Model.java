package com.selbero.azimov.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.Toast;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.pojo.ScreenInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.LocationService;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

@SuppressWarnings("deprecation")
public class Model {

    public static class OnNewDatabaseOpen {

    }

    /**
     * checks if controller needs to be initialized
     *
     * @return true if the context or the database has not been set yet
     */
    public static boolean requireInit() {
        // Also true when a database object exists but its underlying SQLite handle has not been
        // opened.
        return CONTEXT == null || Database.getDB() == null
                || Database.getDB().getSQLiteDatabase() == null;
    }

    private static final String TAG = "Model";

    public static final String DB_PREFS_KEY_CURRENT_PID_ORIGINAL_ID = "currentPidOriginalId";

    @Deprecated
    public static Context CONTEXT;

    @Deprecated
    public static final Timer TIMER = new Timer();

    public static boolean DEBUG_MODE = false;

    public static void step0_initModel(Context context) {
        // Keeps the application context so the static field does not hold an Activity.
        CONTEXT = context.getApplicationContext();
        AzimovLocationManager.getInstance(context.getApplicationContext());
    }

    @NonNull
    public static String getCID(Context context) {
        return context.getString(R.string.cid);
    }

    @NonNull
    public static String getPid() {
        final Context context = Controller.getContext();
        // Falls back to the pid bundled in resources until setPid stores one; with no context it
        // returns "".
        return context != null ? PrefsGlobal.getInstance().get("currentDbName", context.getString(R.string.pid)) : "";
    }

    public static void setPid(String pid) {
        PrefsGlobal.getInstance().put("currentDbName", pid);
    }

    public static void setPidOriginalId(String originalId) {
        PrefsGlobal.getInstance().put(DB_PREFS_KEY_CURRENT_PID_ORIGINAL_ID, originalId);
    }

    @NonNull
    public static String getPidOriginalId() {
        return PrefsGlobal.getInstance().get(DB_PREFS_KEY_CURRENT_PID_ORIGINAL_ID, "");
    }

    public static void clearCurrentPid() {
        PrefsGlobal.getInstance().remove("currentDbName");
    }

    /**
     * External storage is forced off for the listed products and any device reporting the
     * arm64-v8a ABI, so files go to internal storage there.
     */
    public static String getAppFolder(Context context) {

        // check if external storage exists and is mounted
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        // external storage is not used on these devices
        if (Build.PRODUCT.equals("volantis")) {
            hasExternalStorage = false;
        }

        if (Build.PRODUCT.startsWith("htc_him")) {
            hasExternalStorage = false;
        }

        // external storage is not used on 64-bit (arm64-v8a) devices
        if (Reflect.isApiLevelAtLeast(Build.VERSION_CODES.LOLLIPOP) && ArrayUtil.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a")) {
            hasExternalStorage = false;
        }

        // use the app's private folder on external storage if available
        if (hasExternalStorage) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                return externalFilesDir.toString();
            }
        }

        // otherwise fall back to internal storage
        return context.getFilesDir().toString();
    }

    public static String getAppCacheFolder(Context context) {
        // check if external storage exists and is mounted
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        // use the app's private cache folder on external storage if available
        if (hasExternalStorage) {
            if (context.getExternalCacheDir() != null) {
                // Unlike getAppFolder, this path ends with a separator.
                return context.getExternalCacheDir().toString() + File.separator;
            }
        }

        // otherwise fall back to internal storage
        return context.getCacheDir().toString() + File.separator;
    }

    public static void step1_initApp(final Context context) {
        LocationUtil.LOCATION_SERVICE = new LocationService(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                MapUtil.initMapOverlay(context);
            }
        }).start();
    }

    /**
     * All work runs on a new thread, so the listener is called off the UI thread.
     */
    public static void step2_initDatabaseAndCache(final Context context, final Database.OnModelInitializeListener onModelInitializeListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Database.init(context);

                // Assets are copied after Database.init and before the availability check, so
                // bundled databases can be found on first start.
                copyAssetsCacheToDevice(context);

                boolean databaseAvailableLocally = Database
                        .checkDatabaseAvailableAppStart(context);

                onModelInitializeListener.databaseAvailableLocally(databaseAvailableLocally);
            }
        }).start();
    }

    private static void copyAssetsCacheToDevice(Context context) {

        AssetManager assetManager = context.getAssets();

        // The flag is set even when copying fails, so the asset cache copy is attempted once only.
        if (!PrefsGlobal.getInstance().get(PREF_CACHED_FILES_COPIED, false)) {
            try {
                String[] cachedFiles = assetManager.list("cache");
                FileCache fileCache = FileCache.getInstance(context);
                for (String filename : cachedFiles) {
                    fileCache.addDatFileToCache(filename, assetManager.open("cache/" + filename));
                }
            } catch (IOException e) {
                Log.e(TAG, "copyAssetsCacheToDevice() Failed to copy assets cache", e);
            }
            PrefsGlobal.getInstance().put(PREF_CACHED_FILES_COPIED, true);
        }

        // copy db folder
        final String database_folder = Database.getDatabaseFolder(context);
        File folder = new File(database_folder);
        // Bundled databases are copied only when the folder is missing; an existing folder is
        // never refreshed.
        if (!folder.exists()) {
            try {
                final String[] databases = assetManager.list("databases");
                if (folder.mkdirs()) {
                    for (String filename : databases) {
                        // Relies on the database folder path ending with a separator.
                        File out = new File(database_folder + filename);
                        FileUtil.writeInputToFile(assetManager.open("databases/"
                                + filename), out);
                    }
                }
                else {
                    Log.e(TAG, "Could not create db folder: " + folder);
                }
            } catch (IOException e) {
                Log.e("Model.copyAssetsCacheToDevice()",
                        "Failed to copy assets DB", e);
            }
        }
    }

    /**
     * The UI part is only posted to the main looper, so the background part may start before it
     * runs.
     */
    public static void postOpenDatabase(final Context context, final boolean dbUpdated) {
        postOpenDatabaseUIThread(context, dbUpdated);

        // run the remaining work on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                postOpenDatabaseBgThread(context, dbUpdated);
            }
        }).start();
    }

    private static void postOpenDatabaseBgThread(Context context, boolean dbUpdated) {
        if (Settings.getBoolean("CONFIG_enable_reminders", false)) {
            // Reminders are rebuilt once after a boot, and the flag is cleared before rebuilding.
            boolean fresh_boot = PrefsGlobal.getInstance().get("AlarmSetter.PREF_FRESH_BOOT", false);
            if (fresh_boot) {
                PrefsGlobal.getInstance().put("AlarmSetter.PREF_FRESH_BOOT", false);
                EventFavorites.addRemindersOnFreshStart(context);
            }
        }

        //preparing map tiles
        MapRegion.prepareMapTiles(context);

        // update the pid for push notifications with UA
        UrbanAirship.updatePid(context);

        // refresh scheduled calendar entries
        EventFavorites.refreshRemindersAndCalendarItems(context);

        // run the class configured in the settings
        Reflect.BuildClass.withClassNameSetting("CUSTOM_class_after_database_update").runConstructor();
    }

    private static void postOpenDatabaseUIThread(final Context context, final boolean dbUpdated) {
        // run on the UI thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // notify attendee api that PID has changed
                AttendeeApi.getInstance().attachDB(Controller.getContext(), false);

                // clear cache of prefs when db is updated
                PrefsCache.getInstance().clearPrefsCache();

                // re-init Settings when db is updated
                Settings.initSettings(context);
                // Runs after initSettings so the key value cache is rebuilt against the newly
                // opened database.
                Settings.reinitSettingsKVcache();

                // start push notifications with UA now that its keys can be read
                UrbanAirship.initAirMail(context);

                // re-init Ad config
                AdOld.PROVIDER.init();

                // reset cache for time zone dependant objects (ScheduleItems)
                DateUtil.refreshTimeZoneCache();

                // clear restrictions table
                new DatabaseAccessRestrictionUpdater().resetTable();

                // will force reload of tabs
                NavigationTabs.resetInstance();

                Reflect.sResourceIds.clear();

                // to clear analytics setting
                Analytics.getInstance().clearInstance();

                BeaconService.start();

                // these next ones should only update on updated database
                if (dbUpdated) {
                    // next run will refresh the DeepMap instance settings
                    DeepMapSettings.clearInstance();

                    // reset DeepMap API
                    DeepMapSettings.getInstance().clearDeepMap();

                    // clear pojo for page contents
                    HtmlPage.clearCache();

                    // reinit favorite config
                    FavConfig.resetInstance();

                    // forwarding event to BUS
                    BusProvider.getInstance().post(new OnNewDatabaseOpen());

                    Theme.downloadThemeFiles(context, new OnFinishListener() {
                        @Override
                        public void onFinish(Boolean success) {
                        }
                    });

                    // clear cached screen sizes for tablet detection
                    ScreenInfo.clear();
                }
            }
        });
    }

    public static void showToastOnUiThread(final Activity activity, final String msg, final int duration) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Model.showToast(activity, msg, duration);
            }
        });
    }

    public static void showToast(final Activity act, String text, int duration) {
        try {
            Toast t = Toast.makeText(act, text, duration);
            final int dy = Util.pixelToDp(40);
            t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dy);
            t.show();
        } catch (RuntimeException e) {
            Log.e(TAG, "showToast", e);
        }
    }

    public static final String PREF_CACHED_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";

    public static long nextBannerTime = -1;

    /**
     * @return true if app has more than one DB source
     */
    public static boolean isMultiDB() {
        return false;
    }
}
