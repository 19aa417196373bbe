/*
 * Supplies the venue parts to AbsCategoryList_Activity_Fragment: the "venue_category" table, a
 * VenueCategoryList_F content fragment, and the category list and plain list classes to open.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Venue grouped Activity Fragment
 */
public class VenueCategoryList_Activity_Fragment extends AbsCategoryList_Activity_Fragment {

    @Override
    protected Fragment getFragment() {
        // The content fragment gets the arguments from getFragmentArgsBundle.
        Bundle args = getFragmentArgsBundle();
        Fragment f = new VenueCategoryList_F();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTableName() {
        return "venue_category";
    }

    @Override
    protected Class getCategoryListClass() {
        return VenueCategoryList_Fragment.class;
    }

    @Override
    protected Class getListClass() {
        return VenueList_Fragment.class;
    }
}
