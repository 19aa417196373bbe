/*
 * Builds the settings view in code: a vertical layout with 10 dp padding that holds a push switch
 * only when UrbanAirship has started, and stays empty otherwise. The switch starts at the stored
 * opt-in and writes each change straight back to UrbanAirship.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovSwitch;

/**
 * The user's settings of the app: receiving push notifications (when the push service runs).
 */
public class Settings_F extends Azimov_F {

    /**
     * @return true when the app has settings the user can change
     */
    public static boolean hasSettings(Context context) {
        // The context is not used; the answer depends only on the push service having started, the
        // same test onCreateView uses.
        return UrbanAirship.isStarted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 10 dp to pixels so the padding looks the same on every screen density.
        int padding = Util.dpToPixel(10);
        layout.setPadding(padding, padding, padding, padding);
        if (UrbanAirship.isStarted()) {
            AzimovSwitch push = new AzimovSwitch(getActivity());
            push.setText(R.string.settings_push);
            // The value is set before the listener, so showing the switch does not call
            // optInPushNotifications.
            push.setChecked(UrbanAirship.isPushNotificationsOptIn());
            push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UrbanAirship.optInPushNotifications(isChecked);
                }
            });
            layout.addView(push);
        }
        return layout;
    }
}
