package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * The live radar of a session: how many attendees are in the room now.
 */
public class LiveRadarSection extends LiveSection {

    /**
     * Create the section from its details_display row
     */
    public LiveRadarSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected String getText(int users, int messages, int polls) {
        return getContext().getString(R.string.details_live_radar, users);
    }
}
