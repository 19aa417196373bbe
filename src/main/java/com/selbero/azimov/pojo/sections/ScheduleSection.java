/*
 * Shows the day and the time range of an event as one row with a schedule icon and no click
 * action. getStatus attaches the section only for events whose time_start string is not empty, and
 * that is what allows initView to cast the object to Event.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The day and the time of an event.
 */
public class ScheduleSection extends DetailsSectionImpl {

    /**
     * Create the section from its details_display row
     */
    public ScheduleSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    private String getStart() {
        // Null for any object that is not an event, so getStatus treats it like an empty start.
        return mDataObject.isType("event") ? mDataObject.getString("time_start") : null;
    }

    @Override
    public Status getStatus() {
        return TextUtils.isEmpty(getStart()) ? Status.NOT_ATTACHED : super.getStatus();
    }

    @Override
    protected View initView() {
        // attached for events only (getStatus)
        Date start = ((Event) mDataObject).getStartTime();
        Date end = ((Event) mDataObject).getEndTime();
        // Weekday, full month name and day number with no year, formatted in the default locale.
        String day = new SimpleDateFormat("EEEE, MMMM d").format(start);
        String time = Event.getTimeFormatted(getContext(), start, end, true, null);
        return ViewUtil.MakeRowItem.with(getContext(), day)
                .setSubtitle(time)
                .setThumbnailDefault(R.drawable.ic_details_schedule)
                .getView();
    }
}
