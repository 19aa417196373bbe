/*
 * Binds message rows from a cursor, showing the sender's thumbnail and name above the message
 * text, while subclasses decide how the attendee and the message are read from each row. bindView
 * runs the superclass binding first, then asks getAttendee and getMessage for the row's values.
 * populateAttendeePicture attaches a click handler that opens the attendee's details page only
 * while the attendee exists. getDateTimeString is a helper for subclasses and shares the two
 * formatters, which are created once per adapter.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AttendeeMessageAdapter extends RowAdapter{
	
	private final Fragment mFragment;
	private final DateFormat mDateTimeFormat;
	private final DateFormat mTimeFormat;
	
	public AttendeeMessageAdapter(Fragment fragment, View.OnClickListener itemClickListener) {
		super(fragment.getActivity(), null, itemClickListener);	
		mActivity = fragment.getActivity();
		mFragment = fragment;
		// The pattern gives 12-hour hours with an AM/PM marker in the default locale and zone,
		// e.g. "Mar 5, 03:07PM", and the time-only pattern below gives "03:07PM".
		mDateTimeFormat = new SimpleDateFormat("MMM d, hh:mma");
		mTimeFormat = new SimpleDateFormat("hh:mma");
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		
		Attendee attendee = getAttendee(cursor);
		// A null attendee shows the placeholder and no sender name, so a recycled row does not
		// keep the previous row's values.
		if (attendee != null) {
			ImageView thumbIV = (ImageView) view.findViewById(R.id.thumbnail);
			populateAttendeePicture(context, attendee, thumbIV);
			
			TextView senderNameTV = (TextView) view.findViewById(R.id.sender_name);
			populateAttendeeName(attendee, senderNameTV);
		} else {
			ImageView thumbIV = (ImageView) view.findViewById(R.id.thumbnail);
			populateImageView(context, thumbIV, null,
					ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
			thumbIV.setOnClickListener(null);
			populateTextView((TextView) view.findViewById(R.id.sender_name), null);
		}

		
		String message = getMessage(cursor);		
		populateTextView((TextView) view.findViewById(R.id.message), message);
	}
	
	protected abstract String getMessage(Cursor cursor);
	
	/**
	 * A null return is allowed; bindView then shows the attendee placeholder and an empty sender
	 * name.
	 */
	protected abstract Attendee getAttendee(Cursor c);
	
	
	/**
	 * Messages from the current day show only the time, e.g. 03:07PM, and older ones add month and
	 * day, e.g. Mar 5, 03:07PM. DateUtil.isSameDay compares the parsed timestamp with the current
	 * moment to choose between them.
	 */
	protected String getDateTimeString(String timeStamp) {
		String dateTimeString;
		Date dateTime = DateUtil.datetime_from_utc(timeStamp);
		Date now = new Date();
		if (DateUtil.isSameDay(dateTime, now)) {
			dateTimeString = mTimeFormat.format(dateTime);
		} else {
			dateTimeString = mDateTimeFormat.format(dateTime);
		}
		return dateTimeString;
	}
	
	protected void populateAttendeeName(final Attendee attendee,
			TextView senderNameTV) {
		String name;
		// An attendee that does not exist gets the name looked up in Settings under the opted-out
		// key, with the string resource as the second argument, instead of its own name.
		if (!attendee.exist()) {
			name =  Settings.getString("SEMANTICS_opted_out_attendee_name",
					R.string.SEMANTICS_opted_out_attendee_name);
		} else {
			name = attendee.name();
		}
		populateTextView(senderNameTV, name);
	}
	
	protected void populateAttendeePicture(Context context,
			final Attendee attendee, ImageView thumbIV) {
		
		// The exist check runs at click time, so a thumbnail for a non-existing attendee still
		// gets a listener, but a tap on it does nothing.
		View.OnClickListener attendeeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attendee.exist()) {
					Attendee.launchDetailsPageFromAttendeeSerial(attendee.serial());
				}
			}
		};
		
		populateImageView(context, thumbIV,
						attendee.picture_url(),
						ViewUtil.getPlaceholderDrawable(
								context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
	
		// The listener is set on every bind, so a recycled view never keeps the previous row's
		// handler.
		thumbIV.setOnClickListener(attendeeOnClickListener);
	}

}
