/*
 * Fills a two-line row for each stored push message, reading the columns by name. The row shows
 * the message text as its title, the time it came as relative text, and an icon for its read
 * state. The message_id string replaces RowAdapter's Long serial as the row's tag. With no item
 * click listener set, taps go to the list.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.PersistentStorage;

/**
 * The push messages kept on the device (PersistentStorage.pushMessagesCursor): the text, when it
 * came, and a read or unread mark. The row's tag holds the message id; taps go to the list.
 */
public class PushMessageAdapter extends RowAdapter {

    public PushMessageAdapter(FragmentActivity activity, Cursor cursor) {
        super(activity, cursor, null);
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Stored as a String directly, not through setViewTag.
        view.setTag(cursor.getString(cursor.getColumnIndexOrThrow("message_id")));
        populateTextView((TextView) view.findViewById(R.id.title),
                cursor.getString(cursor.getColumnIndexOrThrow("message")));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
        // A timestamp of zero or less hides the subtitle. Otherwise the time is relative to now at
        // minute resolution, and messages older than a week switch to an absolute date.
        populateTextView((TextView) view.findViewById(R.id.subtitle), time <= 0 ? null
                : DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.WEEK_IN_MILLIS, 0).toString());
        // Any state other than READ, null included, shows the unread icon.
        boolean read = PersistentStorage.PushMessageState.READ.name()
                .equals(cursor.getString(cursor.getColumnIndexOrThrow("state")));
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setImageResource(read ? R.drawable.ic_mail_read : R.drawable.ic_mail_unread);
        thumbnail.setVisibility(View.VISIBLE);
    }
}
