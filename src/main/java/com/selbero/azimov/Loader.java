/*
 * Starts the app. onCreate clears the notification the launcher may have been opened from, and on
 * a fresh start it runs the model's init steps, handing this activity to the last one as its
 * database listener. The listener callbacks post their work to the main thread through mHandler,
 * because they touch views. A missing database is downloaded, with progress and errors shown in
 * mProgress and mText, while an existing or downloaded one is opened. afterDatabaseOpen then
 * starts DualPanelActivity directly, or first shows LoaderIntro_Activity, whose result decides
 * between quitting and going on.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;

/**
 * The launcher. Sets up the app and its database (downloading one when none is on the device),
 * shows the startup intros when there are any, then opens {@link DualPanelActivity} with the
 * "navigation" it was started with. Opened from a notification, it also clears the notification.
 */
public class Loader extends Activity implements Database.OnModelInitializeListener {

    /**
     * Result of {@link LoaderIntro_Activity} when the user backed out of the intros.
     */
    public static final int RESULT_INTRO_BACKED_OUT = 342;

    /**
     * Request code that onActivityResult matches to the intro screen.
     */
    private static final int REQUEST_INTRO = 1;
    /**
     * Extra holding a Uri, which startMain passes on unchanged to DualPanelActivity.
     */
    private static final String EXTRA_NAVIGATION = "navigation";
    /**
     * When this extra is absent it is read as -1, which means there is no notification to cancel.
     */
    private static final String EXTRA_NOTIFICATION_ID = "com.selbero.azimov.constants.NOTIFICATION_ID";

    /**
     * Bound to the main looper so that callbacks arriving on other threads can update the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgress;
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader);
        mProgress = (ProgressBar) findViewById(R.id.loader_progress);
        mText = (TextView) findViewById(R.id.loader_text);
        // Runs on every create, including recreation, so the notification is cleared whatever
        // state is restored.
        cancelNotification();
        // Only on a fresh start: after recreation the init steps are not run again, so the
        // listener chain that drives the launch is not started a second time.
        if (savedInstanceState == null) {
            Context context = getApplicationContext();
            Model.step0_initModel(context);
            Model.step1_initApp(context);
            Model.step2_initDatabaseAndCache(context, this);
        }
    }

    private void cancelNotification() {
        int id = getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if (id != -1) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }

    /**
     * Opens the database on the device, or downloads one when there is none. Called off the main
     * thread.
     */
    @Override
    public void databaseAvailableLocally(final boolean available) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                // No local database: the text switches to the download message and an update check
                // starts with this activity as its listener.
                if (!available) {
                    mText.setText(R.string.downloading_new_schedule_);
                    Database.checkForUpdate(context, Loader.this);
                } else if (Database.isNewDatabaseAvailable(context)) {
                    Database.openAvailableDatabase(context);
                    afterDatabaseOpen();
                } else {
                    Database.getDB(context);
                    Model.postOpenDatabase(context, false);
                    afterDatabaseOpen();
                }
            }
        });
    }

    @Override
    public void promptDownloadDatabase() {
    }

    @Override
    public void setDatabaseDownloadProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The bar starts indeterminate; the first progress report switches it to showing
                // the number.
                mProgress.setIndeterminate(false);
                mProgress.setProgress(progress);
            }
        });
    }

    /**
     * Opens the downloaded database.
     */
    @Override
    public void onNewDatabaseReady() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Flags the download as a new database before opening it, matching the
                // isNewDatabaseAvailable branch above.
                Prefs.getInstance().put(Database.PREF_NEW_DATABASE_AVAILABLE, true);
                Database.openAvailableDatabase(getApplicationContext());
                afterDatabaseOpen();
            }
        });
    }

    @Override
    public void onDatabaseDownloadError(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // On an error the launcher stops here, showing the message in place of the
                // progress, and never moves on to the main screen.
                mProgress.setVisibility(View.GONE);
                mText.setText(error);
            }
        });
    }

    /**
     * Goes on once the work that opening the database posted to the main thread has run.
     */
    private void afterDatabaseOpen() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The launcher may have been closed while this waited in the queue; in that case
                // it starts nothing.
                if (isFinishing()) {
                    return;
                }
                // With no startup intros the main screen opens at once; otherwise the intros run
                // first and onActivityResult continues from there.
                if (Intro.getIntrosForPage(getApplicationContext(), Intro.IntroPage.STARTUP).isEmpty()) {
                    startMain();
                } else {
                    startActivityForResult(new Intent(Loader.this, LoaderIntro_Activity.class), REQUEST_INTRO);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INTRO) {
            // Backing out of the intros ends the launch; any other result, RESULT_CANCELED
            // included, goes on to the main screen.
            if (resultCode == RESULT_INTRO_BACKED_OUT) {
                finish();
            } else {
                startMain();
            }
        }
    }

    private void startMain() {
        Intent intent = new Intent(this, DualPanelActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // The navigation Uri the launcher was given is forwarded; without one the main screen
        // opens with no navigation extra.
        Uri navigation = getIntent().getParcelableExtra(EXTRA_NAVIGATION);
        if (navigation != null) {
            intent.putExtra(EXTRA_NAVIGATION, navigation);
        }
        startActivity(intent);
        // The launcher finishes so that it does not stay in the back stack behind the main screen.
        finish();
    }
}
