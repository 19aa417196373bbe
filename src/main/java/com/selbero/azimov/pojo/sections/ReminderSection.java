package com.selbero.azimov.pojo.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.OnEventReminderChanged;

/**
 * A switch for a reminder of an event. The reminder is kept on the event's favorite row
 * (EventFavorites.reminder), so turning it on also adds the event to the favorites.
 */
public class ReminderSection extends DetailsSectionImpl {

    /**
     * Matches the event's favorite row by pid and serial, in the order getKey gives them.
     */
    private static final String WHERE = "pid = ? AND serial = ?";

    /**
     * Create the section from its details_display row
     */
    public ReminderSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    public Status getStatus() {
        // Only events can have a reminder.
        return mDataObject.isType("event") ? super.getStatus() : Status.NOT_ATTACHED;
    }

    private String[] getKey() {
        return new String[]{Model.getPid(), String.valueOf(mDataObject.serial())};
    }

    /**
     * @return true when the event has a reminder
     */
    boolean hasReminder() {
        return EventFavorites.hasReminder(mDataObject.serial());
    }

    /**
     * Turns the reminder of the event on or off
     *
     * @param on true for a reminder
     */
    void setReminder(boolean on) {
        // Turning the reminder on first adds the event to the favorites, where the reminder is
        // kept; turning it off leaves the favorite in place.
        if (on && !mDataObject.isFavorite()) {
            mDataObject.setFavorite(getContext());
        }
        ContentValues values = new ContentValues();
        values.put("reminder", on ? 1 : 0);
        // When the event has no favorite row, this update changes nothing.
        UserData.getInstance().getdb().update("EventFavorites", values, WHERE, getKey());
        // Bus listeners learn of the change, with the event's serial.
        BusProvider.getInstance().post(new OnEventReminderChanged(mDataObject.serial()));
    }

    @Override
    protected View initView() {
        CheckBox checkBox = (CheckBox) View.inflate(getContext(), R.layout.section_reminder, null);
        // The box is set before the listener is attached, so the initial state is not written
        // back.
        checkBox.setChecked(hasReminder());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setReminder(isChecked);
            }
        });
        return checkBox;
    }
}
