package com.selbero.azimov.interfaces;

import android.view.Menu;

import com.selbero.azimov.model.DataObject;

import java.util.List;

/**
 * Builds the sections of a details page from the details_display rows of its object.
 */
public interface DetailsController {

    /**
     * Asks every section to restart its loader
     */
    public void reloadSections();

    /**
     * @return the object the page shows
     */
    public DataObject getDataObject();

    /**
     * Adds the page's own items to the options menu
     *
     * @param menu the options menu
     */
    public void createMenu(Menu menu);

    /**
     * Reads the display rows of the object and creates its sections
     */
    public void createSections();

    /**
     * @return the sections of the page, the header excepted
     */
    public List<DetailsSection> getSections();

    /**
     * @return the details display type of the object
     */
    public String getDetailsType();

    /**
     * @return the header section, or null when the page has none
     */
    public DetailsSection getHeaderSection();
}
