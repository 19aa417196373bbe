package com.selbero.azimov.pojo;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;

/**
 * Shows the progress of the database download in the action bar's custom view
 * (packaged_db_actionbar), and an error in place of the progress.
 */
public class DatabaseDownloadActionBarObserver implements DatabaseProgressObserver {

    private final ActionBar mActionBar;

    /**
     * @param actionBar the action bar showing packaged_db_actionbar
     */
    public DatabaseDownloadActionBarObserver(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /**
     * Shows the progress bar while the download runs; hides it at 100.
     */
    @Override
    public void onProgress(final int progress) {
        // No custom view means the update is dropped.
        final View view = mActionBar.getCustomView();
        if (view == null) {
            return;
        }
        // post runs the change on the view's UI thread, so progress may be reported from the
        // download thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar bar = (ProgressBar) view.findViewById(R.id.action_bar_progress);
                // Any value of 100 or more hides the bar.
                bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                bar.setProgress(progress);
            }
        });
    }

    /**
     * Shows the error under the title and hides the progress bar.
     */
    @Override
    public void onDatabaseDownloadError(final String error) {
        // No custom view means the error is dropped.
        final View view = mActionBar.getCustomView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // The progress bar is hidden so the error shows in its place.
                view.findViewById(R.id.action_bar_progress).setVisibility(View.GONE);
                TextView errorView = (TextView) view.findViewById(R.id.action_bar_error);
                errorView.setText(error);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }
}
