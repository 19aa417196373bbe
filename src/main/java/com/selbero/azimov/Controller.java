/*
 * Application subclass that stores itself in a static field at startup, so other code can reach
 * the application and its context without being handed one. onCreate records that instance and
 * then sets up navigation, the encrypted database library, settings and push messaging.
 * getInstance and getContext throw until onCreate has run. Memory warnings empty the file caches.
 * The factory method hands out a details-section helper and picks a meeting-specific one when the
 * data object has type meeting.
 */
package com.selbero.azimov;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.LoaderManager;

import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.factories.FavoriteFactory;
import com.selbero.azimov.factories.MeetingSectionFactory;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Manages global state of the application.
 */
@SuppressWarnings ({"PMD.LongVariable",
"PMD.AvoidDuplicateLiterals",
"PMD.MethodArgumentCouldBeFinal",
"PMD.LocalVariableCouldBeFinal"})
public class Controller extends MultiDexApplication {

    public static final String TAG = "Controller";
    // Set only in onCreate and null before that; checkInstance turns the null into an
    // IllegalStateException instead of letting callers get a null context.
    private static Controller INSTANCE = null;

    public static Controller getInstance() {
        checkInstance();
        return INSTANCE;
    }

    public static Context getContext() {
        checkInstance();
        return INSTANCE.getApplicationContext();
    }

    private static void checkInstance() {
        if (INSTANCE == null)
            throw new IllegalStateException("Application not created yet!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate and before the initializers below, so code they run
        // can already use getInstance and getContext.
        INSTANCE = this;

        Log.d(TAG, "onCreate");
        Nav.initialize(getApplicationContext());
        // SQLCipher must load its native libraries before any encrypted database is opened, so
        // this runs at application start.
        SQLiteDatabase.loadLibs(this);
        Settings.initialize(getApplicationContext());
        UrbanAirship.initAirMail(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        FileCache.getInstance(this).emptyCaches();
        super.onLowMemory();
    }

    @TargetApi (Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        // The level is not checked, so any trim callback, mild or severe, empties the caches in
        // full.
        FileCache.getInstance(this).emptyCaches();
        super.onTrimMemory(level);
    }

    /**
     * Return null if no favorite sync
     */
    @Nullable
    public FavoriteFactory getFavoriteFactory() {
        return null;
    }

    /**
     * Method will create the Details section factory
     */
    public DetailsSectionFactory getDetailsSectionFactory(DataObject data, DetailsView view,
            LoaderManager.LoaderCallbacks<Cursor> loader) {

        DetailsSectionFactory detailsSectionFactory = null;
        // Chosen only by the object's type: a meeting gets MeetingSectionFactory and any other
        // type gets the base DetailsSectionFactory. Both receive the view and the view's own
        // callback.
        if (data.isType("meeting"))
            detailsSectionFactory = new MeetingSectionFactory(data, view, view.getCallBack());
        else
            detailsSectionFactory = new DetailsSectionFactory(data, view, view.getCallBack());

        return detailsSectionFactory;
    }

    /**
     * Returns the meetings adapter; null by default
     */
    public MeetingAdapter getMeetingsAdapter() {
        return null;
    }


}
