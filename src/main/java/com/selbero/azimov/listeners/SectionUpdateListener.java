package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.DetailsSection;

/**
 * Told when a details section changes its status or content.
 */
public interface SectionUpdateListener {

    /**
     * @param section the section that changed
     */
    public void onSectionUpdate(DetailsSection section);
}
