package com.selbero.azimov;

import android.support.v7.app.ActionBarActivity;

import com.selbero.azimov.util.Themer;

/**
 * Base of the app's plain activities: a themed page whose content goes into R.id.layout.
 */
public class AzimovBase_Activity extends ActionBarActivity {

    /**
     * Sets the base page; the screen's views go into its R.id.layout.
     */
    protected void setContentView() {
        // The base page is set first, so its views are in place when Themer runs.
        setContentView(R.layout.activity_base);
        Themer.theme(this);
    }
}
