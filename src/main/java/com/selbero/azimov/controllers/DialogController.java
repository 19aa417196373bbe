/*
 * Shows dialogs that any code requests through the Otto bus. Static helpers build a dialog, post
 * it and return it. The instance registered between onResume and onPause receives the dialog and
 * shows it with its FragmentManager. If no instance is registered, this class does not show the
 * posted dialog. Positive clicks on a LEADS_LOGOUT alert set a pref and log the attendee out.
 */
package com.selbero.azimov.controllers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment;
import com.selbero.azimov.fragments.Dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.AlertClicked;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Controller that shows dialogs posted on the bus.
 */
public class DialogController implements LifeCycleObserver {
    private FragmentManager mManager;

    /**
     * Fragment tags for loading and logout dialogs.
     */
    private static final String LOADING = "loading";
    private static final String LOGOUT = "logout";


    public DialogController(FragmentManager manager) {
        mManager = manager;
    }

    @Subscribe
    public void onAttachDialog(DialogPostWrapper dialogToAttach) {
        // Wrapped dialogs are shown under the loading tag.
        DialogFragment dialog = dialogToAttach.dialog;
        dialog.show(mManager, LOADING);

    }


    public enum Action {
        NO_ACTION,
        action,
        LEADS_LOGOUT
    }

    @Subscribe
    public void onAlertClicked(AlertClicked event) {
        // Only LEADS_LOGOUT is handled; other actions fall through with no effect.
        switch (event.action) {
            case LEADS_LOGOUT:
                // Only a positive click logs out; the pref is stored before logout.
                if (event.type.equals(AlertClicked.Type.POSITIVE)) {
                    Prefs.getInstance().put("prefs_ignore_leads_prompt", true);
                    AttendeeApi.getInstance().logout(Controller.getContext());
                }
        }
    }

    public static DialogFragment showLoadingDialog() {
        // The no-argument form sends an empty message.
        return showLoadingDialog("");
    }

    public static DialogFragment showLoadingDialog(String message) {
        DialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        // The text goes into the fragment's arguments under the key "message".
        args.putString("message", message);
        dialog.setArguments(args);

        // Wrapped so the event matches the DialogPostWrapper subscriber; the dialog is returned so
        // the caller can dismiss it later.
        BusProvider.post(new DialogPostWrapper(dialog));
        return dialog;
    }

    /**
     * Otto matches on the posted object's type, so a LogoutDialog_Fragment posted directly reaches
     * this subscriber.
     */
    @Subscribe
    public void onAttachDialog(LogoutDialog_Fragment dialogToAttach) {
        dialogToAttach.show(mManager, LOGOUT);
    }

    public static DialogFragment showLogoutDialog(OnFinishListener listener) {
        LogoutDialog_Fragment dialog = new LogoutDialog_Fragment();
        // The listener may be null, as in the no-argument overload.
        dialog.setOnFinishListener(listener);
        BusProvider.post(dialog);
        return dialog;
    }

    public static DialogFragment showLogoutDialog() {
        return showLogoutDialog(null);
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

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        // Bus events, and so dialog display, only arrive while the host is resumed.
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
        // Back presses are never consumed here.
        return false;
    }
}
