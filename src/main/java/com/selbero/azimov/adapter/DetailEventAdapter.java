/*
 * Event rows for a details page: they use the date-time format and the details theme, hide the
 * thumbnail layout, and repaint the title, date and subtitle of past events in a grey color.
 * isGreyedOut takes the end time when present, otherwise the start time, and treats the event as
 * past when that moment is before now. Its result is stored in a field that bindView sets before
 * the greyOutTextView calls read it.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.ViewHolder;

import java.util.Date;

public class DetailEventAdapter extends EventAdapter {

	/**
	 * Holds the past-event flag of the row currently being bound.
	 */
	private boolean mIsGreyedOut;
	

	public DetailEventAdapter(FragmentActivity activity,
			View.OnClickListener itemClickListener) {
		super(activity, null, itemClickListener, null);
		mUseDateTimeFormat = true;
		mUseDetailsTheme = true;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		// This runs after super.bindView, so the grey color replaces the color the parent has just
		// set.
		mIsGreyedOut = isGreyedOut(cursor);

		TextView titleTextView = (TextView) view.findViewById(R.id.name);
		TextView dateTextView = (TextView) view.findViewById(R.id.date);
		TextView eventSubtitle = (TextView) view.findViewById(R.id.subtitle);

		greyOutTextView(titleTextView);
		greyOutTextView(dateTextView);
		greyOutTextView(eventSubtitle);
	}

	private boolean isGreyedOut(Cursor cursor) {
		int timeStopIndex = Event.getProjectionEvents().index("event.time_stop");
		int timeStartIndex = Event.getProjectionEvents().index("event.time_start");

		String isoDate = cursor.getString(timeStartIndex);
		
		String isoEndDate = cursor.getString(timeStopIndex);
		// The end time wins when present. An event from 10:00 to 12:00, checked at 11:00, is not
		// greyed, and it only becomes greyed after 12:00.
		if (isoEndDate != null) {
			isoDate = isoEndDate;
		}

		Date eventDate = DateUtil.DateBuilder.withDateUTC(isoDate)
				.getDate();

		Date now = new Date();
		// A date that DateUtil returns as null leaves the row not greyed.
		return (eventDate != null) && eventDate.before(now);

	}

	protected void greyOutTextView(TextView textView) {
		// Without grey-out the current color, which EventAdapter.bindView has just set, is
		// reapplied unchanged.
		int textColor = textView.getCurrentTextColor();
		if (mIsGreyedOut) {
			textColor = mContext.getResources()
					.getColor(R.color.details_past_events_textColor);
		}
		textView.setTextColor(textColor);
	}
	
	@Override
	protected void setThumbnail(Context context, ViewHolder holder,
			String eventPictureUrl) {
		// The whole thumbnail layout is hidden, and the picture URL is ignored.
		populateVisibleView(holder.getView(R.id.thumbnail_layout), false);
	}
}
