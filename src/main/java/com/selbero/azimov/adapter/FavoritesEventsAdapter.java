/*
 * Adds a day header and a reminder mark to the event rows. After EventAdapter has bound the row,
 * bindView compares the start day of this row with that of the row above to decide whether to show
 * the header. It shows R.id.reminder when reminders are on and EventFavorites reports one for the
 * event's serial. Because only the neighbouring row is compared, the headers group correctly only
 * when the cursor is sorted by start time.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's favorite events: event rows under a header per day, with a mark on the events that
 * have a reminder.
 */
public class FavoritesEventsAdapter extends EventAdapter {

    private boolean mShowReminders;

    private boolean mShowDaySectionHeader;

    /**
     * Full weekday and month names in the default locale; the result is also the header's text.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE, MMMM d");

    public FavoritesEventsAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener itemClickListener,
            String gaUri) {
        super(activity, cursor, itemClickListener, gaUri);
    }

    /**
     * @return an adapter of favorite event rows for the fragment's activity
     */
    public static FavoritesEventsAdapter newInstance(Fragment fragment, Cursor cursor,
            View.OnClickListener itemClickListener, String gaUri) {
        return new FavoritesEventsAdapter(fragment.getActivity(), cursor, itemClickListener, gaUri);
    }

    /**
     * Marks the events that have a reminder.
     */
    public void setShowReminders() {
        mShowReminders = true;
    }

    /**
     * Shows a header at the first event of each day.
     */
    public void setShowDaySectionHeader(boolean show) {
        mShowDaySectionHeader = show;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        if (mShowDaySectionHeader) {
            String day = getDay(cursor);
            int position = cursor.getPosition();
            // The first row always starts a new day.
            boolean newDay = position == 0;
            // The cursor is moved to the row above to read its day, then moved back, so the caller
            // finds it at this row again.
            if (!newDay && cursor.moveToPosition(position - 1)) {
                // Rows whose start cannot be read give "", so they group together under a header
                // whose title is hidden.
                newDay = !day.equals(getDay(cursor));
                cursor.moveToPosition(position);
            }
            View header = view.findViewById(R.id.header_layout);
            populateVisibleView(header, newDay);
            if (newDay) {
                populateTextView((TextView) header.findViewById(R.id.header_title1), day);
                // The second line is cleared so that only the day shows.
                populateTextView((TextView) header.findViewById(R.id.header_title2), null);
            }
        }
        // Set on every bind, so a reused row that showed a mark loses it; column 0 is the event
        // serial.
        populateVisibleView(view.findViewById(R.id.reminder), mShowReminders && EventFavorites.hasReminder(cursor.getLong(0)));
    }

    private String getDay(Cursor cursor) {
        Date start = DateUtil.datetime_from_utc(
                cursor.getString(Event.getProjectionEvents().index("event.time_start")));
        return start == null ? "" : mDayFormat.format(start);
    }
}
