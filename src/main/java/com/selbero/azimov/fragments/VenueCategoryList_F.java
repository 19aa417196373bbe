/*
 * Venue version of AbsCategoryList_F: it names the "venue_category" table, uses the venue
 * placeholder as the default icon, and loads its rows through
 * VenueCategory.venueCategoriesCursorLoader.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * Venue grouped fragments
 */
public class VenueCategoryList_F extends AbsCategoryList_F {

    @Override
    protected String getTableName() {
        return "venue_category";
    }

    @Override
    protected Drawable getDefaultIcon() {
        return ViewUtil.getPlaceholderDrawable(getApplicationContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE);
    }

    @Override
    protected SqlCursorLoader getCursorLoader(int topFilterSerial, long categorySerial, String categoriesSaved,
        boolean addAllOption) {
        // topFilterSerial is not passed on, so which venue categories load depends only on the
        // category serial, the saved categories and the "all" option.
        return VenueCategory.venueCategoriesCursorLoader(
            getActivity(),
            categorySerial,
            categoriesSaved,
            addAllOption);
    }

    protected Class getCategoryListClass() {
        // Any call to this method, or to getListClass below, throws AbstractMethodError.
        throw new AbstractMethodError();
    }

    protected Class getListClass() {
        throw new AbstractMethodError();
    }
}
