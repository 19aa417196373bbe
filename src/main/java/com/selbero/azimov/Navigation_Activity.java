package com.selbero.azimov;

import android.support.v4.app.Fragment;

import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * An activity that shows screens one after the other.
 */
public class Navigation_Activity extends AzimovBase_Activity {

    /**
     * Shows the given screen next, over the current one.
     */
    public static void addFragment(Fragment fragment) {
        // Nothing is shown here: a ReplaceInfo is posted on the bus, keyed by Nav.byClassName of
        // the fragment's class.
        BusProvider.post(new ReplaceInfo(Nav.byClassName(fragment.getClass()), fragment));
    }
}
