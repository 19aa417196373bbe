package com.selbero.azimov.interfaces;

import java.util.Collection;

/**
 * Told when the tags being edited change.
 */
public interface TagObserver {

    /**
     * @param tags all the tags being edited, active or not
     */
    void onTagUpdate(Collection<Tag> tags);
}
