/*
 * Supplies one ViewPager page per game tab. Each page is made by the tab's newFragment and titled
 * with the tab's title. setTabs swaps the list, and returning POSITION_NONE rebuilds every page on
 * the next notifyDataSetChanged.
 */
package com.selbero.azimov.game;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the game screen, one for each tab.
 */
public class GameTabsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GameTab> mTabs;

    public GameTabsPagerAdapter(FragmentManager fm, ArrayList<GameTab> tabs) {
        super(fm);
        mTabs = tabs;
    }

    /**
     * Replaces the tabs; notifyDataSetChanged then makes the pages again.
     */
    public void setTabs(ArrayList<GameTab> tabs) {
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).newFragment();
    }

    @Override
    public int getCount() {
        // A null tab list gives no pages.
        return mTabs == null ? 0 : mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every existing page as removed, so all pages are
        // rebuilt from the current tabs.
        return POSITION_NONE;
    }
}
