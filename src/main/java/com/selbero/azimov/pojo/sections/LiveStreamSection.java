package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The live stream of a session: its number of messages; a tap opens the composer to post one.
 */
public class LiveStreamSection extends LiveSection {

    /**
     * Create the section from its details_display row
     */
    public LiveStreamSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected String getText(int users, int messages, int polls) {
        // Only the message count is shown.
        return getContext().getString(R.string.details_live_stream, messages);
    }

    @Override
    protected void onClick() {
        // The composer is opened for this session, with its serial passed as a string.
        Nav nav = new Nav(Nav.PATH_SESSION_LIVE_STREAM_COMPOSE);
        nav.setSerial(String.valueOf(mDataObject.serial()));
        ReplaceInfoUtil.post(nav);
    }
}
