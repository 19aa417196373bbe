package com.selbero.azimov.interfaces;

/**
 * A details section that shows a list of its own, filling its tab alone: the list keeps the room
 * of the page header free itself.
 */
public interface SectionWithListView extends DetailsSection {

    /**
     * @param dummyHeaderHeight the height to keep free above the first row
     */
    public void setDummyHeaderHeight(int dummyHeaderHeight);
}
