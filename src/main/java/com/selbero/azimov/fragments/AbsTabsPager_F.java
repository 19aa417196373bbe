package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * A pager of tabs whose adapter the subclass makes (getNewPagerAdapter) and may make again
 * (initTabs). mSlidingTabs is the strip of tab names over the pager.
 */
public abstract class AbsTabsPager_F extends TabsPager_F {

    /**
     * The strip of tab names
     */
    protected SlidingTabs mSlidingTabs;

    /**
     * @return a new adapter of the pages
     */
    protected abstract PagerAdapter getNewPagerAdapter();

    @Override
    protected PagerAdapter getPagerAdapter() {
        // Every call makes a new adapter; none is reused.
        return getNewPagerAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mSlidingTabs stays null until the view has been created.
        mSlidingTabs = new SlidingTabs();
    }

    /**
     * Makes the pages again, e.g. after the list of tabs changed.
     *
     * @param view the view of this screen
     */
    protected void initTabs(View view) {
        // A new adapter drops all existing pages, and the tab names are then rebuilt from it.
        mPager.setAdapter(getNewPagerAdapter());
        notifyTabsChanged();
    }

    /**
     * The strip of tab names of this pager.
     */
    public class SlidingTabs {

        /**
         * Shows or hides the strip.
         */
        public void setVisibility(int visibility) {
            mTabStrip.setVisibility(visibility);
        }

        /**
         * Makes the tabs again from the pages of the adapter.
         */
        public void notifyDataSetChanged() {
            // notifyTabsChanged may change the strip's visibility, so the earlier value is put
            // back afterward.
            int visibility = mTabStrip.getVisibility();
            notifyTabsChanged();
            mTabStrip.setVisibility(visibility);
        }
    }
}
