package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

/**
 * A pager with one page per top filter: the tab names are the nav's filters (comma separated,
 * "all" first), and each page is a new fragment with the arguments of its position.
 */
public abstract class AbsTopFiltersPager_F extends AbsTabsPager_F {

    /**
     * @return a new fragment for a page
     */
    protected abstract Fragment getNewFragment();

    /**
     * @return the arguments of the page at the position
     */
    protected abstract Bundle getArgs(int position);

    @Override
    protected PagerAdapter getNewPagerAdapter() {
        // The names are read once, so the count and the titles stay fixed until initTabs makes a
        // new adapter.
        final String[] names = getTabNames();
        // The child manager is used because the pages live inside this fragment; the state adapter
        // keeps only the saved state of pages off screen.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = getNewFragment();
                fragment.setArguments(getArgs(position));
                return fragment;
            }

            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return names[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // pages are made again when the data changed
                return POSITION_NONE;
            }
        };
    }
}
