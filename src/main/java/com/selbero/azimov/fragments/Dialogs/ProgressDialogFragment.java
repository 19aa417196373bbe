/*
 * Builds an indeterminate ProgressDialog whose text comes from the optional "message" argument.
 */
package com.selbero.azimov.fragments.Dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog with the message of the "message" argument.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Without arguments the dialog shows no message at all.
        if (getArguments() != null) {
            dialog.setMessage(getArguments().getString("message"));
        }
        return dialog;
    }
}
