package com.selbero.azimov.factories;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.MeetingDescription;
import com.selbero.azimov.pojo.sections.MeetingHeaderSection;
import com.selbero.azimov.pojo.sections.MeetingSchedule;

/**
 * Section factory of the meeting pages: the header, the schedule and the description (the
 * data-extension rows) are the meeting's own; other styles are made as for any object.
 */
public class MeetingSectionFactory extends DetailsSectionFactory {

    /**
     * Create a new MeetingSectionFactory
     */
    public MeetingSectionFactory(DataObject dataObject, DetailsView view,
                                 LoaderManager.LoaderCallbacks<Cursor> callback) {
        super(dataObject, view, callback);
    }

    @Override
    protected HeaderSectionImpl getHeaderSection() {
        // The meeting's own header replaces the generic header section.
        return new MeetingHeaderSection(mSectionInfo, mView, mDataObject);
    }

    @Override
    protected DetailsSection getDataExtensionSection() {
        // The data-extension rows are shown as the meeting description.
        return new MeetingDescription(mSectionInfo, mView, mDataObject);
    }

    @Override
    protected DetailsSection getSectionFrom(DetailsDisplay.EStyle style) {
        // Only SCHEDULE gets a meeting section here; every other style goes to the base factory
        // unchanged.
        if (DetailsDisplay.EStyle.SCHEDULE.equals(style)) {
            return new MeetingSchedule(mSectionInfo, mView, mDataObject);
        }
        return super.getSectionFrom(style);
    }
}
