package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;

/**
 * Asks for a code (a badge or a game code) and posts it on the bus as a zxing {@link Result}.
 * This build has no camera scanner, so the code printed under the barcode is typed in.
 */
public class BarcodeScannerDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * @param title   the title, null for the default
     * @param message the message shown above the code field
     */
    public static BarcodeScannerDialogFragment newInstance(String title, String message) {
        BarcodeScannerDialogFragment fragment = new BarcodeScannerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty or null title falls back to the default scanner title.
        String title = getArguments().getString(ARG_TITLE);
        final EditText codeView = new EditText(getActivity());
        codeView.setHint(R.string.scanner_code_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.scanner_title) : title)
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setView(codeView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is trimmed, and a blank one posts nothing, so OK on an empty
                        // field only closes the dialog.
                        String code = codeView.getText().toString().trim();
                        if (!TextUtils.isEmpty(code)) {
                            // Subscribers get a zxing Result as if from a scan, with no raw bytes
                            // or result points, and the format is always QR_CODE whatever was
                            // typed.
                            BusProvider.post(new Result(code, null, null, BarcodeFormat.QR_CODE));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
