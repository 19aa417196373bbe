/*
 * Shows the progress of a database download in an activity and handles errors and retries. The
 * constructor opens any newly downloaded database and then subscribes this controller to one
 * static ProgressListener that every instance shares. Database download callbacks go through that
 * listener to observers it holds weakly: this controller, the download dialog and an action bar
 * observer. onStart runs checkForDBUpdate. When a packaged database is in use, that check shows a
 * one-time dialog that closes after 8 seconds and puts a progress view in the action bar. Bus
 * events such as a retry tap on an error crouton only arrive between onResume and onPause.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.dialogs.DatabaseDownloadDialogFragment;
import com.selbero.azimov.interfaces.DBDownloadController;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RetryDBDownload;
import com.selbero.azimov.pojo.DatabaseDownloadActionBarObserver;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the Database download controller
 */
public class DBDownloadControllerImpl implements DBDownloadController {
    /**
     * Delay in milliseconds before the scheduled task dismisses the first-run download dialog, if
     * it is still visible: 8000 ms is 8 seconds.
     */
    public static final int DOWNLOADING_DIALOG_TIMER_MILLI = 8000;
    /**
     * The same tag is used to show the dialog and to find it again after recreation, so the two
     * must stay equal.
     */
    private static final String DOWNLOAD_DIALOG = "download_dialog";
    private final static String TAG = DBDownloadControllerImpl.class.toString();

    /**
     * Prefs key; once it is true, initPackageDbUpdate no longer creates the download dialog.
     */
    public static final String PREF_DB_DOWNLOAD_DIALOG_SHOWN = "PREF_DB_DOWNLOAD_DIALOG_SHOWN";
    private Context mContext;
    private Activity mActivity;
    private DatabaseDownloadDialogFragment mDownloadDialog;
    private DatabaseDownloadActionBarObserver mObserver;
    /**
     * Static, so it is shared by every controller instance and outlives activities; it is created
     * once in createProgressListener.
     */
    private static ProgressListener sProgressListener;


    /**
     * Listen for when a new database is opened
     */
    @Subscribe
    public void onNewDatabaseOpen(Model.OnNewDatabaseOpen e) {
        // there is a new DB so drop the loader bound to the old one
        ((FragmentActivity) mActivity).getSupportLoaderManager().destroyLoader(1122);
    }


    /**
     * Posted when the crouton's retry button is tapped; runs the full checkForDBUpdate (capital
     * DB), not the narrower checkForDbUpdate below.
     */
    @Subscribe
    public void onRetryDBDownload(RetryDBDownload retry) {
        checkForDBUpdate();
    }

    /**
     * Check to see if there is a new DB available
     */
    private void checkForDbUpdate() {
        // Passes the shared listener so that progress, errors and readiness reach every registered
        // observer.
        Database.checkForUpdate(mContext, sProgressListener);
    }


    /**
     * Default construct for impl
     */
    public DBDownloadControllerImpl(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        mContext = activity.getApplicationContext();

        //first check if a new DB is available
        switchToNewDb();

        // Must run before the restore block below, which calls addObserver on the static listener;
        // this guarantees the listener is not null.
        initProgressListener();

        // On recreation, a download dialog still held by the fragment manager is found by its tag
        // and subscribed to progress again; if it was already dismissed, nothing is added.
        if(savedInstanceState != null) {
            mDownloadDialog = (DatabaseDownloadDialogFragment) getFragmentManager().findFragmentByTag(DOWNLOAD_DIALOG);
            if (mDownloadDialog != null) {
                sProgressListener.addObserver(mDownloadDialog);
            }
        }
    }

    @Override
    public void switchToNewDb() {

        // Runs only when Database reports a downloaded database waiting; the theme download's
        // completion result is ignored.
        if(Database.isNewDatabaseAvailable(mContext)) {
            Database.openAvailableDatabase(mContext);
            //download any new themes in the new DB
            Theme.downloadThemeFiles(mContext, new OnFinishListener() {
                @Override
                public void onFinish(Boolean aBoolean) {

                }
            });
        }
    }


    private void initProgressListener() {
        createProgressListener();
        // The listener keeps only a weak reference, so subscribing does not keep this controller
        // or its activity alive.
        sProgressListener.addObserver(this);
    }

    private void createProgressListener() {
        // Lazy creation; later controllers reuse the first listener, which is built with the
        // application context.
        if(sProgressListener == null) {
            sProgressListener = new ProgressListener(mContext);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle outState) {

    }

    @Override
    public void onStart() {
        // Runs on every start, so a visible activity always triggers an update check.
        checkForDBUpdate();
    }

    /**
     * Either check for a new DB or auto-download db from package
     */
    private void checkForDBUpdate() {
        // if there is a packaged database provided, show the packaged download progress
        // and always check for a newer database.
        if (Database.isDbPackaged(mContext)) {
            // Reset the lastModifiedServer
            Database.clearDBTimeCheck();
            // init the package download
            initPackageDbUpdate();
            // In the packaged case the check runs even if a download is already in progress.
            checkForDbUpdate();
        } else {
            // Without a packaged database, a new check starts only when no download is running,
            // which avoids a second concurrent download.
            if(!Database.isDatabaseDownloading()) {
                checkForDbUpdate();
            }
        }
    }

    /**
     * Check for packaged db selection
     */
    private void initPackageDbUpdate() {
        // Connectivity is read first, but the retry prompt is shown only after the action bar
        // progress view is in place.
        boolean hasInternet = NetworkUtil.isInternetConnected(mContext);


        // if the download dialog has not been shown yet
        if (!Prefs.getInstance().get(PREF_DB_DOWNLOAD_DIALOG_SHOWN, false)) {

            // Shown at most once, because the Prefs flag below is set in the same pass.
            mDownloadDialog = new DatabaseDownloadDialogFragment();
            FragmentManager manager = getFragmentManager();
            mDownloadDialog.show(manager, DOWNLOAD_DIALOG);
            // Added after show so the dialog receives progress updates.
            sProgressListener.addObserver(mDownloadDialog);
            Runnable closeDialog = new Runnable() {
                @Override
                public void run() {
                    // Checks for a dialog that is still set and visible, so a dialog the user
                    // already closed is left alone.
                    if (mDownloadDialog != null && mDownloadDialog.isVisible()) {
                        mDownloadDialog.dismiss();
                    }
                }
            };

            // A new single-thread executor each time; schedule runs closeDialog once, 8000 ms
            // later.
            ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
            executor.schedule(closeDialog, DOWNLOADING_DIALOG_TIMER_MILLI, TimeUnit.MILLISECONDS);

            // Set straight after scheduling, so the dialog is not shown again on later starts even
            // if the timer never fires.
            Prefs.getInstance().put(PREF_DB_DOWNLOAD_DIALOG_SHOWN, true);
        }
        // The action bar progress view is set up on every packaged check, whether or not the
        // dialog was shown.
        showProgressInActionBar();
        if(!hasInternet) {
            // The error goes through the shared listener, so every observer receives it, including
            // this controller, which shows the retry crouton.
            showDbErrorRetry();
        }
    }


    @Override
    public void onRestart() {

    }


    /**
     * When the database has error it shows a crouton prompt the user to retry the download
     */
    @Override
    public void onDatabaseDownloadError(final String msg) {
        Util.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                // The crouton appears only while a packaged database is in use; otherwise the
                // error is not shown here.
                if (Database.isDbPackaged(mContext)) {
                    showGreyCrouton(msg);
                }
            }
        });
    }

    private void showDbErrorRetry() {
        final String msg = mContext.getString(R.string.discover_click_to_retry);
        sProgressListener.onDatabaseDownloadError(msg);
    }


    /**
     * Display a grey crouton for the specified text
     */
    private void showGreyCrouton(String text) {
        showCrouton(R.drawable.tooltip_bubble_top_left_grey, text);
    }

    /**
     * Display the crouton prompt for the given text
     */
    private void showCrouton(int resId, String text) {
        // Inflated without a parent; Crouton.make attaches the view inside the view with id
        // crouton_place.
        ViewGroup group = (ViewGroup) View.inflate(mContext, R.layout.discover_crouton, null);
        Button croutonBtn = (Button) group.findViewById(R.id.discover_crouton_button);
        croutonBtn.setBackgroundResource(resId);
        croutonBtn.setText(text);
        // A tap on the crouton retries the download.
        croutonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existing croutons are cleared before the retry is posted, so the prompt
                // disappears; the event comes back through onRetryDBDownload.
                Crouton.cancelAllCroutons();
                BusProvider.post(new RetryDBDownload());
            }
        });
        Crouton.make(mActivity, group, R.id.crouton_place).show();
    }


    private void showProgressInActionBar() {

        // Requires the activity to be an ActionBarActivity; otherwise the cast throws.
        final ActionBar actionBar = ((ActionBarActivity) mActivity).getSupportActionBar();
        View v = View.inflate(mContext, R.layout.packaged_db_actionbar, null);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view replaces the title display, so the current title is copied into it; with
        // an empty title, the inflated view is left unchanged.
        CharSequence actionBarTitle = actionBar.getTitle();
        if (!TextUtils.isEmpty(actionBarTitle)) {
            View tvView = actionBar.getCustomView().findViewById(R.id.action_bar_title);
            // The instanceof test also rejects null, so a layout without a TextView under that id
            // is skipped.
            if (tvView != null && (tvView instanceof TextView)) {
                TextView titleTV = (TextView) tvView;
                titleTV.setText(actionBarTitle);
                int color = Theme.getColor(mContext, R.color.actionbar_textColor);
                titleTV.setTextColor(color);

                CustomFont.getInstance(mContext).applyfont(titleTV);

            }

        }

        // Kept in a field so this controller holds a strong reference; the listener holds it only
        // weakly.
        mObserver = new DatabaseDownloadActionBarObserver(actionBar);
        sProgressListener.addObserver(mObserver);
    }

    private FragmentManager getFragmentManager() {
        return ((FragmentActivity) mActivity).getSupportFragmentManager();
    }


    @Override
    public void onResume() {
        // Otto delivers the retry and new-database events only while this controller is
        // registered.
        BusProvider.register(this);
    }


    @Override
    public void onPause() {
        BusProvider.unregister(this);
    }


    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPress() {
        // Returning false leaves the back press unhandled, for the caller to process.
        return false;
    }


    /**
     * Update the download progress display
     */
    @Override
    public void onProgress(int progress) {
        updateProgressLoader(progress);
    }

    /**
     * The notification bar is used only for non-packaged databases; in the packaged case the
     * action bar observer shows progress. For example, 40 makes the bar visible with the
     * downloading text and sets it to 40, while 100 or more hides it.
     */
    private void updateProgressLoader(final int progress) {
        if (!Database.isDbPackaged(mContext)) {
            final LinearLayout notificationView = (LinearLayout) mActivity.findViewById(R.id.azimov_notification_layout);
            if (notificationView != null) {
                if (progress < 100) {
                    // The text is set only when the bar becomes visible, not on every update.
                    if (!notificationView.isShown()) {
                        notificationView.post(new Runnable() {
                            @Override
                            public void run() {
                                notificationView.setVisibility(View.VISIBLE);
                                TextView notificationTextView = (TextView) notificationView.findViewById(R.id.azimov_notification_text);
                                notificationTextView.setText(R.string.downloading_new_schedule_);
                            }
                        });
                    }
                    final ProgressBar progressBar = (ProgressBar) notificationView.findViewById(R.id.azimov_notification_progress);
                    // Changes go through View.post so they run on the UI thread, whatever thread
                    // delivered the progress.
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });

                } else {
                    notificationView.post(new Runnable() {
                        @Override
                        public void run() {
                            notificationView.setVisibility(View.GONE);
                        }
                    });

                }

            }
        }
    }

    /**
     * Relays database download progress and errors to the registered observers
     */
    private static class ProgressListener implements Database.OnModelInitializeListener {
        /**
         * Weak references, so the static listener does not keep dialogs, controllers or action
         * bars alive; cleared entries are removed while notifying.
         */
        private Set<WeakReference<DatabaseProgressObserver>> mObservers;
        /**
         * Starts at 100, the same value updateProgressLoader treats as finished.
         */
        private int mProgress;
        /**
         * The application context: the listener is static, so it holds no controller or activity.
         */
        private final Context mContext;

        /**
         * Private; instances come only from createProgressListener.
         */
        private ProgressListener(Context context) {
            mContext = context;
            mObservers = new HashSet<WeakReference<DatabaseProgressObserver>>();
            mProgress = 100;
        }

        public void addObserver(DatabaseProgressObserver observer) {
            // Locks on the listener, the same lock the notification loops hold, so adding an
            // observer does not change the set during a pass.
            synchronized (this) {
                mObservers.add(new WeakReference<DatabaseProgressObserver>(observer));
            }
        }

        @Override
        public void promptDownloadDatabase() {
        }

        @Override
        public void databaseAvailableLocally(boolean yes) {
        }

        /**
         * Stores the value, then notifies each live observer in set order; references cleared by
         * garbage collection are removed through the iterator, which is allowed during iteration.
         */
        @Override
        public void setDatabaseDownloadProgress(int progress) {
            synchronized (this) {
                mProgress = progress;
                Iterator<WeakReference<DatabaseProgressObserver>> it = mObservers.iterator();
                while (it.hasNext()) {
                    WeakReference<DatabaseProgressObserver> ref = it.next();
                    DatabaseProgressObserver val = ref.get();
                    if (val == null) {
                        it.remove();
                        continue;
                    }
                    val.onProgress(progress);
                }
            }
        }

        /**
         * Marks the downloaded database as available. If a packaged database was in use, it
         * switches right away; otherwise switchToNewDb opens the new database when the next
         * controller is built.
         */
        @Override
        public void onNewDatabaseReady() {
            // mark the downloaded database as available to be opened
            Prefs.getInstance().put(Database.PREF_NEW_DATABASE_AVAILABLE, true);

            // If a database was packaged & the new db has been downloaded and is ready,
            // that means online dbs should be now used, so checks for new dbs should commence.
            if(Database.isDbPackaged(mContext)) {
                // Cleared before reopening, so later isDbPackaged checks take the online path, for
                // example the notification bar in updateProgressLoader.
                Database.setIsDbPackaged(false);
                Log.i(TAG, "Switching database");
                Database.close();
                Database.openAvailableDatabase(mContext);

            }
        }


        @Override
        public void onDatabaseDownloadError(String error) {
            // Locked on the listener like progress delivery, so adding an observer cannot modify
            // the set during iteration.
            synchronized (this) {
                Iterator<WeakReference<DatabaseProgressObserver>> it = mObservers.iterator();
                while (it.hasNext()) {
                    WeakReference<DatabaseProgressObserver> ref = it.next();
                    DatabaseProgressObserver val = ref.get();
                    if (val == null) {
                        it.remove();
                        continue;
                    }
                    val.onDatabaseDownloadError(error);
                }
            }
        }
    }
}
