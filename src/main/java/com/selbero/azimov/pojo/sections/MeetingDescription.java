/*
 * Builds a padded black-text view holding a meeting's description, followed by a list of its
 * attendees when it has any.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;

public class MeetingDescription extends DetailsSectionImpl {

    public MeetingDescription(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View initView() {

        TextView txtDescription = new AzimovTextView(getContext());
        txtDescription.setTextColor(Color.BLACK);

        // The controller is keyed by the meeting's serial turned into a string, and supplies the
        // attendee text below.
        MeetingAttendeeController controller = new MeetingAttendeeController("" + mDataObject.serial());

        String description = getDataObject().getDescription();

        if (getDataObject().hasAttendees()) {
            // The line break is added only when a description already exists. So "Standup" becomes
            // "Standup\nAttendees:\n..." while an empty description starts straight at
            // "Attendees:".
            if (description.length() > 0) {
                description += "\n";
            }
            description += "Attendees:\n" + controller.displayAttendees();
        }

        txtDescription.setText(description);

        // The same padding, the pixel value Util.dpToPixel gives for 5, is set on all four sides.
        int pixels = Util.dpToPixel(5);
        txtDescription.setPadding(pixels, pixels, pixels, pixels);

        return txtDescription;
    }

    @Override
    protected boolean shouldThemeView() {
        return true;
    }

    /**
     * The cast assumes the data object is a Meeting; any other type throws ClassCastException when
     * this is called.
     */
    public Meeting getDataObject() {
        return (Meeting) mDataObject;
    }
}
