package com.selbero.azimov.otto;

import android.support.v4.app.DialogFragment;

/**
 * Bus event: a dialog to show on the current screen.
 */
public class DialogPostWrapper {

    public final DialogFragment dialog;

    /**
     * @param dialog the dialog to show
     */
    public DialogPostWrapper(DialogFragment dialog) {
        // Wrapped so that subscribers take one event type for any dialog class.
        this.dialog = dialog;
    }
}
