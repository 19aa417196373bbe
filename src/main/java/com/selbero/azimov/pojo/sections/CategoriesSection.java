package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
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
        // Index 0 is the link table, 1 its column holding the object serial, 2 its column holding
        // the category serial, and 3 the category table.
        String[] links = dataObject.getCategoryLinks();
        if (links == null) {
            return null;
        }
        SqlQuery query = new SqlQuery();
        // serial is aliased as _id for cursor adapters, and NULL fills the subtitle column.
        // DISTINCT drops repeats when an object is linked to the same category more than once.
        query.sqlAppend("SELECT DISTINCT c.serial AS _id, c.name, NULL, c.picture_url FROM " + links[3] + " c JOIN "
                + links[0] + " l ON l." + links[2] + " = c.serial WHERE l." + links[1] + " = ?"
                + " ORDER BY c.sort_order, c.name");
        // Only the object serial is bound; the table and column names go into the SQL text.
        query.sqlArgsAppend(String.valueOf(dataObject.serial()));
        return query;
    }

    /**
     * @return the name of the first category of the object, or null
     */
    static String getFirstCategoryName(Context context, DataObject dataObject) {
        // loadInBackground runs the query on the calling thread.
        Cursor cursor = dataObject.categoriesCursorLoaderForDetails(context).loadInBackground();
        // Column 1 is the category name.
        String name = cursor.moveToFirst() ? cursor.getString(1) : null;
        cursor.close();
        return name;
    }

    @Override
    protected SqlQuery getQuery() {
        return getCategoriesQuery(mDataObject);
    }

    @Override
    protected ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        // Events and venues get their own placeholder; anything else uses the index placeholder.
        return mDataObject.isType("event") ? ViewUtil.PLACEHOLDER_TYPE.EVENT
                : mDataObject.isType("venue") ? ViewUtil.PLACEHOLDER_TYPE.VENUE
                : ViewUtil.PLACEHOLDER_TYPE.INDEX;
    }

    @Override
    protected void onRowClick(long serial) {
        // The list opened matches the object's type, with index as the fallback.
        Nav nav = new Nav(mDataObject.isType("event") ? Nav.PATH_EVENTS
                : mDataObject.isType("venue") ? Nav.PATH_VENUES : Nav.PATH_INDEXES);
        nav.setCategory(String.valueOf(serial));
        ReplaceInfoUtil.post(nav);
    }
}
