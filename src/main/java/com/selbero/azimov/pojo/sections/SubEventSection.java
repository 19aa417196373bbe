package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import com.selbero.azimov.enums.AccessEffect;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.ViewUtil;

/**
 * The events under the object: the sub-events of an event, the events held at a venue, or the
 * events of an index (linked through their categories); events hidden by an access restriction
 * are left out.
 */
public class SubEventSection extends ListSection {

    /**
     * Create the section from its details_display row
     */
    public SubEventSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected SqlQuery getQuery() {
        // Each branch ends in a WHERE clause so the shared query can go on with AND.
        String where;
        if (mDataObject.isType("event")) {
            where = "WHERE e.parent_ref = ?";
        } else if (mDataObject.isType("venue")) {
            where = "WHERE e.venue = ?";
        } else if (mDataObject.isType("event_type")) {
            where = "JOIN event_event_category_links l ON l.event = e.serial "
                    + "JOIN event_categories_types_link t ON t.event_category = l.event_category "
                    + "WHERE t.event_type = ?";
        } else {
            return null;
        }
        SqlQuery query = new SqlQuery();
        // DISTINCT because an event reached through several categories would otherwise be listed
        // once per link.
        query.sqlAppend("SELECT DISTINCT e.serial AS _id, e.name, e.subtitle, e.picture_url FROM event e "
                + where + " AND e.serial NOT IN (SELECT id FROM Allowed WHERE type = 'event' AND allowed = ?)"
                + " ORDER BY e.time_start, e.sort_order, e.name");
        // Arguments go in placeholder order: the object's serial, then the value of a hidden
        // access entry.
        query.sqlArgsAppend(String.valueOf(mDataObject.serial()));
        query.sqlArgsAppend(String.valueOf(AccessEffect.hidden.getColumnValue()));
        return query;
    }

    @Override
    protected ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        return ViewUtil.PLACEHOLDER_TYPE.EVENT;
    }

    @Override
    protected void onRowClick(long serial) {
        // Rows are always events, whatever the type of the object.
        DataObject.getObject("event", serial).openDetails();
    }
}
