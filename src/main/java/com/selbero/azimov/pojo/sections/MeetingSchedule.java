/*
 * Shows a meeting's start day and its time range on two text views inside the
 * section_meeting_schedule layout.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

import java.text.SimpleDateFormat;

public class MeetingSchedule extends DetailsSectionImpl {

    public MeetingSchedule(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View initView() {

        View layout = View.inflate(getContext(), R.layout.section_meeting_schedule, null);
        TextView txtDay = (TextView) layout.findViewById(R.id.txt_day);
        TextView txtTime = (TextView) layout.findViewById(R.id.txt_time);

        // The pattern gives the default locale's short month name followed by an unpadded day of
        // the month, so the ninth shows as a single digit 9.
        SimpleDateFormat format = new SimpleDateFormat("MMM d");

        String monthDay = format.format(getDataObject().getStartTime());
        txtDay.setText(monthDay);

        // The time text comes from Event's formatter, which is given both the start and end times.
        // The true flag and null are passed through as they are.
        String time = Event.getTimeFormatted(Controller.getContext(),
                getDataObject().getStartTime(), getDataObject().getEndTime(), true, null);
        txtTime.setText(time);

        return layout;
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
        return (Meeting)mDataObject;
    }
}
