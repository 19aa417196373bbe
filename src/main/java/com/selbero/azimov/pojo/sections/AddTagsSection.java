/*
 * Adds to an attendee's details page a row that opens the tag picker for that attendee. For any
 * other object type the section reports NOT_ATTACHED, which createView turns into a hidden view.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * A row on an attendee that opens the choice of the attendee's tags.
 */
public class AddTagsSection extends DetailsSectionImpl {

    /**
     * Create the section from its details_display row
     */
    public AddTagsSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    public Status getStatus() {
        return mDataObject.isType("attendee") ? super.getStatus() : Status.NOT_ATTACHED;
    }

    @Override
    protected View initView() {
        return ViewUtil.MakeRowItem.with(getContext(), R.string.details_add_tags)
                .setThumbnailDefault(R.drawable.ic_details_tags)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The serial is read when the row is tapped and posted as text. An
                        // attendee with serial 42 yields a PATH_ADD_TAGS navigation carrying "42"
                        // for the page that shows it.
                        Nav nav = new Nav(Nav.PATH_ADD_TAGS);
                        nav.setSerial(String.valueOf(mDataObject.serial()));
                        ReplaceInfoUtil.post(nav);
                    }
                }).getView();
    }
}
