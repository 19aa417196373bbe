package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.ViewUtil;

/**
 * Index rows (speakers, sponsors...) over a cursor in the Index.PROJECTION_INDEX columns: picture,
 * name and subtitle; a tap opens the index. The first row may carry a default header.
 */
public class IndexWithSubtitlesAdapter extends RowAdapter {

    private static final int[] NO_SECTION = new int[] { -1 };

    private String mDefaultHeader;

    /**
     * @param gaUri the analytics page of the list, or null (not used by the rows)
     */
    public IndexWithSubtitlesAdapter(FragmentActivity activity, String gaUri) {
        // The cursor starts out null and comes later. A tap opens the index whose serial is in the
        // row's tag.
        super(activity, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object serial = v.getTag();
                // The tag is the Long set by setViewTag in bindView. Any other tag does nothing.
                if (serial instanceof Long) {
                    new Index((Long) serial).openDetails();
                }
            }
        });
    }

    /**
     * The header shown above the first row.
     */
    public void setDefaultHeader(String header) {
        mDefaultHeader = header;
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        setViewTag(view, cursor.getLong(0));
        // NO_SECTION gives every row the same header text, so only the first row shows it, and
        // only when it is not empty.
        displayAutoHeader(context, view, cursor, NO_SECTION, mDefaultHeader, null);
        populateTextView((TextView) view.findViewById(R.id.title),
                cursor.getString(Index.PROJECTION_INDEX.index("event_type.name")));
        populateTextView((TextView) view.findViewById(R.id.subtitle),
                cursor.getString(Index.PROJECTION_INDEX.index("event_type.subtitle")));
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        // The thumbnail is always shown; the placeholder stands in when there is no picture.
        thumbnail.setVisibility(View.VISIBLE);
        populateImageView(context, thumbnail, cursor.getString(Index.PROJECTION_INDEX.index("event_type.picture_url")),
                ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.INDEX));
    }
}
