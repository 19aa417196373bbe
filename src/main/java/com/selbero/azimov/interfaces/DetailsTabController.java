package com.selbero.azimov.interfaces;

import android.view.View;

import java.util.List;

/**
 * Sorts the sections of a details page into tabs and builds the view of each tab.
 */
public interface DetailsTabController {

    /**
     * Puts the given sections in their tabs
     *
     * @param sections all sections of the page
     */
    public void indexSections(List<DetailsSection> sections);

    /**
     * @param position the tab position
     * @return the name shown on the tab
     */
    public String getTabName(int position);

    /**
     * @param position          the tab position
     * @param dummyHeaderHeight the height kept free above the sections for the page header
     * @return the view of the tab
     */
    public View getTabViewFor(int position, int dummyHeaderHeight);

    /**
     * @param position the tab position
     * @return the view already built for the tab, or null
     */
    public View getTabViewFromCache(int position);

    /**
     * @return the number of tabs
     */
    public int getNumberOfTabs();

    /**
     * @param tabSerial the serial of a details_display_tabs row
     * @return the position of that tab, 0 when none has it
     */
    public int getPositionByTabSerial(int tabSerial);

    /**
     * Tells the sections of a tab that it was selected
     *
     * @param position the tab position
     */
    public void onTabSelected(int position);

    /**
     * Releases what the controller holds
     */
    public void onDestroy();
}
