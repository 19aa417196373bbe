package com.selbero.azimov.interfaces;

/**
 * Fills a row view; the parts that load slowly wait until the list stops flinging.
 */
public interface ViewCreator {

    /**
     * Fills the row with what is at hand
     */
    public void buildView();

    /**
     * Loads the slow parts of the row (images, favorites) once the list is still
     */
    public void loadNoFling();
}
