package com.selbero.azimov.fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.AlertClicked;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Asks whether to log out. When the user has collected leads (and has not turned that warning
 * off), it mentions them, and its yes goes to the dialog controller
 * ({@link DialogController.Action#LEADS_LOGOUT}), which logs out and turns the warning off. The
 * listener hears whether the user logged out.
 */
public class LogoutDialog_Fragment extends DialogFragment {

    private OnFinishListener mOnFinishListener;

    /**
     * @param listener told whether the user logged out, may be null
     */
    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The leads text shows only when the warning is not turned off and the current pid has at
        // least one active lead.
        final boolean warnLeads = !Prefs.getInstance().get("prefs_ignore_leads_prompt", false) && hasLeads();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.my_profile_logout)
                .setMessage(warnLeads ? R.string.logout_leads_message : R.string.logout_message)
                .setPositiveButton(R.string.my_profile_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (warnLeads) {
                            // On this path the dialog controller does the logout and turns the
                            // warning off. The dialog does not log out itself.
                            BusProvider.post(new AlertClicked(DialogController.Action.LEADS_LOGOUT, AlertClicked.Type.POSITIVE));
                        } else {
                            AttendeeApi.getInstance().logout(Controller.getContext());
                        }
                        // The listener hears true on both paths.
                        finish(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing with back or a tap outside calls neither button, so the
                        // listener hears nothing then.
                        finish(false);
                    }
                })
                .create();
    }

    private void finish(boolean loggedOut) {
        if (mOnFinishListener != null) {
            mOnFinishListener.onFinish(loggedOut);
        }
    }

    private static boolean hasLeads() {
        Cursor c = UserData.getInstance().getdb().rawQuery(
                "SELECT COUNT(*) FROM Lead WHERE pid = ? AND active = 1", new String[]{Model.getPid()});
        try {
            // An empty cursor counts as no leads. The cursor is closed on every path.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }
}
