package com.selbero.azimov.fragments;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Discover;
import com.selbero.azimov.util.ViewUtil;

/**
 * Discover the event by its tracks (Nav /discover): the event categories, drilling down to their
 * sessions. While discover is on (model.Discover), the first visit after the full schedule has
 * arrived (the database is no longer the packaged one) tells the user once that it is ready.
 */
public class Discover_Fragment extends EventCategoryList_Activity_Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // All three must hold: discover is on, the database is a downloaded one, and the message
        // has not been shown. Marking it shown right after keeps it to a single showing.
        if (Discover.getInstance().isDiscoverEnabled(getApplicationContext())
                && !Database.isDbPackaged(getApplicationContext())
                && !Discover.isSchedReadyBubbleAlreadyShown(getApplicationContext())) {
            ViewUtil.displayInfoMsgOnUI(getActivity(), getString(R.string.discover_schedule_ready));
            Discover.setSchedReadyBubbleShown(getApplicationContext());
        }
    }
}
