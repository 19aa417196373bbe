/*
 * Builds an alert dialog whose text comes from settings, with resource fallbacks, and whose
 * positive button shares that text.
 */
package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.ShareUtil;

/**
 * Tells a friend about the app: shows the message (setting info_info_tell_a_friend_body, its
 * "{:key:}" placeholders filled, else a default naming the app and its store page) and shares it
 * through the app the user picks.
 */
public class TellAFriendDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The subject falls back to the app name. Both strings are formatted once, when the dialog
        // is created, and the click listener captures them, so what is shared matches what was
        // shown.
        final String subject = ShareUtil.formatSettingsValues(
                Settings.getString("info_info_tell_a_friend_subject", getString(R.string.app_name)));
        final String body = ShareUtil.formatSettingsValues(Settings.getString("info_info_tell_a_friend_body",
                getString(R.string.tell_a_friend_message, getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tell_a_friend)
                .setMessage(body)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.tell_a_friend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A plain-text send intent wrapped in a chooser, so the user picks the
                        // target app every time.
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, subject);
                        send.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(Intent.createChooser(send, getString(R.string.tell_a_friend)));
                    }
                })
                .create();
    }
}
