package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

public abstract class AbsCategoryList_Activity_Fragment extends Navigation_Activity_Fragment
        implements OnCategorySelectedListener, TopFilter_F.OnTopFilterChangedListener {

    public static final String KEY_ALL_LEAVES_IN_CATEGORY = "KEY_ALL_LEAVES_IN_CATEGORY";

    protected boolean mUseTopFilters;

    @Override
    public void onTopFilterChanged() {
        updateList();
    }


    protected void updateList() {
        // update list
        if (mUseTopFilters) {
            // With top filters the lists live as pager pages, so refreshing the pager adapter
            // rebuilds them; getView must not be null here.
            ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
            pager.getAdapter().notifyDataSetChanged();
        } else {
            Fragment listFragment = getChildFragmentManager()
                    .findFragmentById(R.id.layout);
            // The instanceof check already excludes null; only an AbsCategoryList_F in R.id.layout
            // is refreshed.
            if (listFragment != null && listFragment instanceof
                    AbsCategoryList_F) {
                ((AbsCategoryList_F) listFragment)
                        .initDataset();
            }
        }
    }

    @Override
    protected void initActionBarTitle() {
    }



    /**
     * Returns category child fragment class name
     */
    protected abstract Class getCategoryListClass();

    /**
     * Returns the list fragment class to push in its place
     */
    protected abstract Class getListClass();

    /**
     * Get the table name schema to check of category existence
     */
    protected abstract String getTableName();

    /**
     * Generate a category from the serial
     */
    protected Category getCategoryFromSerial(long serial) {
        return new Category(getTableName(), serial);
    }

    @Override
    public void onCategorySelected(long serial, boolean allLeavesInCategory) {
        Class c;

        Category category = getCategoryFromSerial(serial);

        // A category with children shows the sub-category list unless the caller asked for all
        // leaves, which always goes to the flat list.
        if (category.hasChildren(getApplicationContext()) && !allLeavesInCategory) {
            // has children - force the category list render
            c = getCategoryListClass();
        } else {
            // no children - force the list render
            c = getListClass();
        }

        Nav newNav = Nav.byClassName(c);
        // The serial is stored as a decimal string, e.g. 42 becomes "42".
        newNav.setCategory("" + serial);
        // The flag is only ever set to true, so a Nav whose default is false keeps that default
        // for normal selections.
        if (allLeavesInCategory) {
            newNav.setAllLeaves(true);
        }
        ReplaceInfoUtil.post(newNav);
    }
}
