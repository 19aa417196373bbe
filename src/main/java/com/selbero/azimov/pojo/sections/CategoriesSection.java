package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.ViewUtil;

/**
 * The categories of an event, an index or a venue; a row opens the list of its category.
 */
public class CategoriesSection extends ListSection {

    /**
     * Create the section from its details_display row
     */
    public CategoriesSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    /**
     * @param dataObject an object
     * @return the query of its categories (serial, name, subtitle, picture url), or null when its
     * type has none
     */
    static SqlQuery getCategoriesQuery(DataObject dataObject) {
        String from;
        if (dataObject.isType("event")) {
            from = "event_category c JOIN event_event_category_links l ON l.event_category = c.serial "
                    + "WHERE l.event = ?";
        } else if (dataObject.isType("event_type")) {
            from = "event_type_category c JOIN event_type_event_type_category_links l "
                    + "ON l.event_type_category = c.serial WHERE l.event_type = ?";
        } else if (dataObject.isType("venue")) {
            from = "venue_category c JOIN venue_venue_category_links l ON l.venue_category = c.serial "
                    + "WHERE l.venue = ?";
        } else {
            return null;
        }
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT DISTINCT c.serial AS _id, c.name, NULL, c.picture_url FROM " + from
                + " ORDER BY c.sort_order, c.name");
        query.sqlArgsAppend(String.valueOf(dataObject.serial()));
        return query;
    }

    /**
     * @return the name of the first category of the object, or null
     */
    static String getFirstCategoryName(Context context, DataObject dataObject) {
        SqlQuery query = getCategoriesQuery(dataObject);
        String name = null;
        if (query != null) {
            Cursor cursor = Database.getDB(context).query(query);
            if (cursor.moveToFirst()) {
                name = cursor.getString(1);
            }
            cursor.close();
        }
        return name;
    }

    @Override
    protected SqlQuery getQuery() {
        return getCategoriesQuery(mDataObject);
    }

    @Override
    protected ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        return mDataObject.isType("event") ? ViewUtil.PLACEHOLDER_TYPE.EVENT
                : mDataObject.isType("venue") ? ViewUtil.PLACEHOLDER_TYPE.VENUE
                : ViewUtil.PLACEHOLDER_TYPE.INDEX;
    }

    @Override
    protected void onRowClick(long serial) {
        Nav nav = new Nav(mDataObject.isType("event") ? Nav.PATH_EVENTS
                : mDataObject.isType("venue") ? Nav.PATH_VENUES : Nav.PATH_INDEXES);
        nav.setCategory(String.valueOf(serial));
        ReplaceInfoUtil.post(nav);
    }
}
