package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.SqlQuery;

/**
 * The sponsors of an event: its indexes in the sponsor index category
 * (CONFIG_sponsors_category_name).
 */
public class SponsorSection extends SubIndexSection {

    /**
     * Create the section from its details_display row
     */
    public SponsorSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected SqlQuery getQuery() {
        // The filter is appended to the index query; when getIndexQuery gives null, no argument is
        // added and the section is not attached.
        SqlQuery query = getIndexQuery(" AND i.serial IN (SELECT el.event_type FROM "
                + "event_type_event_type_category_links el JOIN event_type_category c "
                + "ON c.serial = el.event_type_category WHERE c.name = ?)");
        if (query != null) {
            // The category name comes from settings, with Sponsors as the default; it is added
            // after the base query's arguments, matching the placeholder at the end of the filter.
            query.sqlArgsAppend(Settings.getString("CONFIG_sponsors_category_name", "Sponsors"));
        }
        return query;
    }
}
