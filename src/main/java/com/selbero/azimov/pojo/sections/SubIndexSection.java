package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.ViewUtil;

/**
 * The indexes (speakers, sponsors, ...) of an event, of every index category together. Indexes
 * are linked to an event through the event's categories.
 */
public class SubIndexSection extends ListSection {

    /**
     * Create the section from its details_display row
     */
    public SubIndexSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    /**
     * @param extraWhere a condition on the index row i, or ""
     * @return the query of the indexes of the event
     */
    protected SqlQuery getIndexQuery(String extraWhere) {
        // Only events have category links, so any other object gets no query and no rows.
        if (!mDataObject.isType("event")) {
            return null;
        }
        SqlQuery query = new SqlQuery();
        // DISTINCT keeps an index once even when it is linked through several of the event's
        // categories. extraWhere goes right after the placeholder, so it must start with a space
        // and a connective, e.g. " AND i.x = 1".
        query.sqlAppend("SELECT DISTINCT i.serial AS _id, i.name, i.subtitle, i.picture_url FROM event_type i "
                + "JOIN event_categories_types_link t ON t.event_type = i.serial "
                + "JOIN event_event_category_links l ON l.event_category = t.event_category "
                + "WHERE l.event = ?" + extraWhere + " ORDER BY i.sort_order, i.name");
        // This is the only bound argument, so extraWhere must not add a "?" of its own.
        query.sqlArgsAppend(String.valueOf(mDataObject.serial()));
        return query;
    }

    @Override
    protected SqlQuery getQuery() {
        return getIndexQuery("");
    }

    @Override
    protected ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        return ViewUtil.PLACEHOLDER_TYPE.INDEX;
    }

    @Override
    protected void onRowClick(long serial) {
        // The serial is i.serial, which the query returns as _id.
        DataObject.getObject("event_type", serial).openDetails();
    }
}
