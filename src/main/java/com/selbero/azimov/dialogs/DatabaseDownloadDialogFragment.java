package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;

/**
 * Shows the progress of the download that replaces the packaged database. Progress and errors
 * may arrive from the download thread; they are shown on the main thread.
 */
public class DatabaseDownloadDialogFragment extends DialogFragment implements DatabaseProgressObserver {

    /**
     * Bound to the main looper, so posts from the download thread run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The progress is taken as a percentage, 0 to 100.
        dialog.setMax(100);
        dialog.setMessage(getString(R.string.downloading_new_schedule_));
        return dialog;
    }

    /**
     * Shows the download progress.
     */
    @Override
    public void onProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = (ProgressDialog) getDialog();
                // The dialog is null before it is shown or after it is dismissed; the update is
                // then dropped.
                if (dialog != null) {
                    dialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * Shows the error in place of the message.
     */
    @Override
    public void onDatabaseDownloadError(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = (ProgressDialog) getDialog();
                if (dialog != null) {
                    // The dialog stays open and shows the error in place of the download message.
                    dialog.setMessage(error);
                }
            }
        });
    }
}
