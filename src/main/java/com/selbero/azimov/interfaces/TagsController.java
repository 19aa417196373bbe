package com.selbero.azimov.interfaces;

import android.support.v4.content.CursorLoader;

import java.util.Collection;

/**
 * Edits the tags of an attendee and saves them.
 */
public interface TagsController {

    boolean hasTags();

    void addTag(Tag tag);

    /**
     * Observers are handed every tag being edited, active or not.
     */
    void registerObserver(TagObserver observer);

    void removeObserver(TagObserver observer);

    void removeTag(Tag tag);

    /**
     * Stores the tags locally and sends the active ones to the server.
     */
    void saveTags();

    /**
     * Only the tags whose isActive is true; getTags returns all of them.
     */
    Collection<Tag> getActiveTags();

    Collection<Tag> getTags();

    /**
     * @return a loader of the tags whose name matches the text (_id is the tag serial)
     */
    CursorLoader getAllTagsThatMatch(String text);
}
