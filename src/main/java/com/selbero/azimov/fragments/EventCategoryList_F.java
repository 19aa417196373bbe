/*
 * Supplies the event-specific parts of the shared category list: the event_category table, the
 * event placeholder icon, the cursor loader from EventCategory, and the label of the "all" cell,
 * which a setting can replace and which otherwise comes from the parent class.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

public class EventCategoryList_F extends AbsCategoryList_F {

    @Override
    protected String getTableName() {
        return "event_category";
    }

    @Override
    protected Drawable getDefaultIcon() {
        return ViewUtil.getPlaceholderDrawable(getApplicationContext(), ViewUtil.PLACEHOLDER_TYPE.EVENT);
    }

    @Override
    protected SqlCursorLoader getCursorLoader(int topFilterSerial, long categorySerial, String categoriesSaved,
            boolean addAllOption) {
        // Passes the top filter, category, saved categories and all-option through unchanged, with
        // null as the last argument.
        return EventCategory.getEventCategoriesCursorLoaderForList(getActivity(),
                topFilterSerial,
                categorySerial,
                categoriesSaved,
                addAllOption,
                null);
    }

    @Override
    protected String getAllText() {
        return Settings.getString("SEMANTICS_event_category_all_cell_text", super.getAllText());
    }

    protected Class getCategoryListClass() {
        throw new AbstractMethodError();
    }

    protected Class getListClass() {
        throw new AbstractMethodError();
    }
}
