package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.SqlCursorLoader;

/**
 * A venue category (table venue_category); venues are linked through venue_venue_category_links.
 */
public class VenueCategory extends Category {

    /**
     * The category rows live in this table, and venue_venue_category_links(venue, venue_category)
     * ties them to venues.
     */
    public static final String TABLE_NAME = "venue_category";

    public VenueCategory(long serial) {
        super(TABLE_NAME, serial);
    }

    /**
     * @return true when there are no venue categories
     */
    public static boolean isEmpty(Context context) {
        return isTableEmpty(context, TABLE_NAME);
    }

    /**
     * @return the children of the category (-1 for the roots) in the category list columns
     * (_id, number of venues, name, picture_url, ...); "All" first when addAll
     */
    public static SqlCursorLoader venueCategoriesCursorLoader(Context context, long categorySerial,
                                                              String categoriesSaved, boolean addAll) {
        // The counts come from the venue link table joined on its venue_category column. -1 as
        // categorySerial lists the root categories.
        return categoriesCursorLoader(context, TABLE_NAME, "venue_venue_category_links", "venue_category",
                categorySerial, addAll, null);
    }
}
