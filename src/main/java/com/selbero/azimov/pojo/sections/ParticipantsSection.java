/*
 * Lists the attendees linked to an event, sorted by name, and a tap on a row opens that attendee's
 * details page. For any object that is not an event the query is null, so ListSection leaves the
 * section unattached and starts no loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.ViewUtil;

/**
 * The attendees taking part in an event (event_attendee_links).
 */
public class ParticipantsSection extends ListSection {

    /**
     * Create the section from its details_display row
     */
    public ParticipantsSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected SqlQuery getQuery() {
        if (!mDataObject.isType("event")) {
            return null;
        }
        SqlQuery query = new SqlQuery();
        // Columns follow ListSection's order: serial as _id, name, subtitle, picture url. The
        // single placeholder takes the event serial.
        query.sqlAppend("SELECT a.serial AS _id, a.name, a.subtitle, a.picture_url FROM attendee a "
                + "JOIN event_attendee_links l ON l.attendee = a.serial WHERE l.event = ? ORDER BY a.name");
        query.sqlArgsAppend(String.valueOf(mDataObject.serial()));
        return query;
    }

    @Override
    protected ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        return ViewUtil.PLACEHOLDER_TYPE.ATTENDEE;
    }

    @Override
    protected void onRowClick(long serial) {
        // The long serial is cast to int, which keeps only its low 32 bits.
        Attendee.launchDetailsPageFromAttendeeSerial((int) serial);
    }
}
