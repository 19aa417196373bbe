/*
 * Shows one row per object of the table passed to the constructor, reading the columns by
 * position: 0 is the serial, 1 the title, 2 the subtitle and 3 the picture URL. bindView stores
 * the serial as the row's tag. The click listener built in the constructor looks the object up in
 * the same table by that serial and opens its details.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.ViewUtil;

/**
 * Rows of objects of one table (_id, name, subtitle, picture_url); a tap opens the object.
 */
public class ObjectAdapter extends RowAdapter {

    private final String mTable;

    public ObjectAdapter(FragmentActivity activity, final String table) {
        super(activity, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because bindView stores the serial through setViewTag; an object
                // that cannot be found is ignored.
                DataObject object = DataObject.getObject(table, (Long) v.getTag());
                if (object != null) {
                    object.openDetails();
                }
            }
        });
        mTable = table;
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        setViewTag(view, cursor.getLong(0));
        populateTextView((TextView) view.findViewById(R.id.title), cursor.getString(1));
        populateTextView((TextView) view.findViewById(R.id.subtitle), cursor.getString(2));
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(View.VISIBLE);
        // The placeholder follows the table: "venue" and "attendee" have their own, and any other
        // table uses the index placeholder.
        ViewUtil.PLACEHOLDER_TYPE type = "venue".equals(mTable) ? ViewUtil.PLACEHOLDER_TYPE.VENUE
                : "attendee".equals(mTable) ? ViewUtil.PLACEHOLDER_TYPE.ATTENDEE : ViewUtil.PLACEHOLDER_TYPE.INDEX;
        populateImageView(context, thumbnail, cursor.getString(3), ViewUtil.getPlaceholderDrawable(context, type));
    }
}
