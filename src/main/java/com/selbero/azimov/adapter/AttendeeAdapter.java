package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.util.ViewUtil;

/**
 * Attendee rows over a cursor of the columns _id, name, subtitle, picture_url: picture, name and
 * subtitle; a tap opens the attendee.
 */
public class AttendeeAdapter extends RowAdapter {

    public AttendeeAdapter(FragmentActivity activity) {
        super(activity, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object serial = v.getTag();
                if (serial instanceof Long) {
                    Attendee.launchDetailsPageFromAttendeeSerial(((Long) serial).intValue());
                }
            }
        });
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        setViewTag(view, cursor.getLong(0));
        displayAutoHeader(context, view, cursor, null, null, null);
        populateTextView((TextView) view.findViewById(R.id.title), cursor.getString(1));
        populateTextView((TextView) view.findViewById(R.id.subtitle), cursor.getString(2));
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(View.VISIBLE);
        populateImageView(context, thumbnail, cursor.getString(3),
                ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
    }
}
