/*
 * Hosts the index category list for the event_type_category table: getFragment builds the list
 * fragment named by a setting, falling back to IndexCategoryList_F, and hands it the screen's
 * arguments, while the other overrides name the table and the two classes the base class asks for.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Util;

public class IndexCategoryList_Activity_Fragment extends AbsCategoryList_Activity_Fragment {

    @Override
    protected Fragment getFragment() {
        return getContentFragment(getFragmentArgsBundle());
    }

    private Fragment getContentFragment(Bundle bundle) {
        Fragment fragment = Util.getFragmentFromString(Settings.getString("class_fragment_event_type_category_list"),
                IndexCategoryList_F.class);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTableName() {
        return "event_type_category";
    }

    @Override
    protected Class getListClass() {
        return IndexList_Fragment.class;
    }

    @Override
    protected Class getCategoryListClass() {
        return IndexCategoryList_Fragment.class;
    }

}
