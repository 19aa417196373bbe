/*
 * Builds a debug screen holding one switch that shows and edits the SSL pinning flag kept by the
 * DebugManager singleton. The switch sits in a padded vertical LinearLayout that is added to the
 * view with id layout.
 */
package com.selbero.azimov.debug;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.selbero.azimov.AzimovBase_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

public class Debug_Activity extends AzimovBase_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        // Create layout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the 8 dp value is converted first.
        int pad = Util.dpToPixel(8);
        layout.setPadding(pad, pad, pad, pad);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // This is for SSL pinning debug option
        Switch sslPinningSwitch = new Switch(this);
        sslPinningSwitch.setText("SSL Pinning Enabled");
        // Reads the current flag before the listener is attached, so this initial setChecked does
        // not write the value back.
        sslPinningSwitch.setChecked(DebugManager.getInstance().isSslPinningEnabled());
        sslPinningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle writes the new value straight to DebugManager.
                DebugManager.getInstance().setSslPinningEnabled(isChecked);
            }
        });
        // Add item to layout
        layout.addView(sslPinningSwitch,layoutParams);

        // Add layout to container
        ViewGroup layoutView = (ViewGroup) findViewById(R.id.layout);
        layoutView.addView(layout);
    }
}
