/*
 * Shows who is logged in, with a logout button that opens the logout dialog. showStatus fills both
 * views from AttendeeApi and from the username kept in the sync preferences. It runs when the view
 * is created and again on each OnAttendeeLogin event, which the fragment hears through the bus
 * registration made in onCreate.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

/**
 * The logout screen (/logout): who is logged in, and a button that asks to log out.
 */
public class LogoutMultiEvent_Fragment extends AzimovFragmentImpl {

    private TextView mStatus;
    private View mLogoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before any view exists, so events can arrive while
        // there is none; onAttendeeLogin checks for that.
        registerForBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logout, container, false);
        mStatus = (TextView) view.findViewById(R.id.logout_status);
        mLogoutButton = view.findViewById(R.id.logout_btn);
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogController.showLogoutDialog();
            }
        });
        showStatus();
        return view;
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        // Without a view there are no live widgets to update, so the event is ignored;
        // onCreateView will call showStatus anyway.
        if (getView() != null) {
            showStatus();
        }
    }

    private void showStatus() {
        boolean loggedIn = AttendeeApi.getInstance().isLoggedIn(getActivity());
        Preference prefs = Sync.getExtPreferences(getActivity());
        // When logged in, the text uses the stored Sync_username, or "" when none is stored;
        // otherwise it shows the not-signed-in text.
        mStatus.setText(loggedIn ? getString(R.string.logout_logged_in_as, prefs.get("Sync_username", ""))
                : getString(R.string.my_profile_nav_tab_not_signed_in));
        // The logout button is gone when nobody is logged in.
        mLogoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }
}
