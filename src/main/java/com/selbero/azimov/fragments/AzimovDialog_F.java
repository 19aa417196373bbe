package com.selbero.azimov.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs.
 */
public class AzimovDialog_F extends DialogFragment {
}
