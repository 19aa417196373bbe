/*
 * Shows an attendee's active tags as a flow of chips. The constructor loads and filters the tags
 * once. getStatus hides the section when none are left, and initView builds one TagView per kept
 * tag, all sharing a single Nav made for this object.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The tags of an attendee as chips; a chip opens the attendees having that tag.
 */
public class TagsSection extends DetailsSectionImpl {

    private final List<Tag> mTags = new ArrayList<Tag>();

    /**
     * Create the section from its details_display row
     */
    public TagsSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
        // Only attendees get tags. For any other type the list stays empty, so the section is not
        // attached.
        if (dataObject.isType("attendee")) {
            Collection<Tag> tags = new TagLinks().getTagsFor(String.valueOf(dataObject.serial()));
            for (Tag tag : tags) {
                // Inactive tags are dropped here, so neither getStatus nor initView ever sees
                // them.
                if (tag.isActive()) {
                    mTags.add(tag);
                }
            }
        }
    }

    @Override
    public Status getStatus() {
        return mTags.isEmpty() ? Status.NOT_ATTACHED : super.getStatus();
    }

    @Override
    protected View initView() {
        EllipseFlowLayout chips = new EllipseFlowLayout(getContext());
        Nav nav = new Nav(mDataObject);
        for (Tag tag : mTags) {
            chips.addView(new TagView(tag, nav));
        }
        return chips;
    }
}
