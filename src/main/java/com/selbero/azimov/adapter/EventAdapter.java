/*
 * Binds event rows. newView inflates row_event through RowAdapter and caches the row's views in a
 * ViewHolder stored under the R.id.view_holder tag. bindView then reads the
 * Event.getProjectionEvents() columns by name through Projection.index to fill the name, time,
 * subtitle and thumbnail. The setters only set flags that newView and bindView read, so they
 * affect rows created or bound after the call. FavoritesEventsAdapter builds on bindView and on
 * setThumbnail.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Event rows (layout row_event) over a cursor in the Event.getProjectionEvents() columns: name,
 * time, subtitle (or the venue) and picture. The row's tag holds the event serial.
 */
public class EventAdapter extends RowAdapter {

    /**
     * Show the day before the time
     */
    protected boolean mUseDateTimeFormat;

    /**
     * Colour the rows as the details pages do
     */
    protected boolean mUseDetailsTheme;

    /**
     * When set, bindView passes the name_index column as the section column, so a header appears
     * wherever the initial changes from the row above.
     */
    private boolean mShowNameIndexSectionHeader;

    /**
     * Read in newView, which turns on fast scrolling on the parent list as rows are created.
     */
    private boolean mShowScrollAlphaIndex;

    /**
     * A section column of -1 makes displayAutoHeader fall back to the default text, which is null
     * here, so no header shows.
     */
    private static final int[] NO_SECTION = new int[] { -1 };

    /**
     * @param gaUri the analytics page of the list, or null (not used by the rows)
     */
    public EventAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener itemClickListener,
            String gaUri) {
        super(activity, cursor, itemClickListener);
    }

    /**
     * @return an adapter of event rows
     */
    public static EventAdapter newInstance(FragmentActivity activity, Cursor cursor,
            View.OnClickListener itemClickListener, String gaUri) {
        return new EventAdapter(activity, cursor, itemClickListener, gaUri);
    }

    /**
     * @return the serial of the event of a row (its tag), or -1
     */
    public static long getEventSerialFromViewTag(View view) {
        Object tag = view.getTag();
        // Rows tagged through setViewTag hold a Long; any other tag, or no tag, gives -1.
        return tag instanceof Long ? (Long) tag : -1;
    }

    public void setUseDateTimeFormat(boolean useDateTimeFormat) {
        mUseDateTimeFormat = useDateTimeFormat;
    }

    /**
     * Shows a header at each new initial (column name_index).
     */
    public void setShowNameIndexSectionHeader(boolean show) {
        mShowNameIndexSectionHeader = show;
    }

    /**
     * Lets the list be scrolled by its fast-scroll thumb.
     */
    public void setShowScrollAlphaIndex(boolean show) {
        mShowScrollAlphaIndex = show;
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_event;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // Looked up once per new row, so bindView, which runs each time a row is reused, does not
        // search the view tree again.
        for (int id : new int[] { R.id.name, R.id.date, R.id.subtitle, R.id.thumbnail_layout, R.id.thumbnail }) {
            holder.put(id, view.findViewById(id));
        }
        // Kept under its own key because the plain tag holds the event serial.
        view.setTag(R.id.view_holder, holder);
        if (mShowScrollAlphaIndex && parent instanceof AbsListView) {
            ((AbsListView) parent).setFastScrollEnabled(true);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        Projection p = Event.getProjectionEvents();
        ViewHolder holder = (ViewHolder) view.getTag(R.id.view_holder);

        // Column 0 is the event serial, stored for the click listener and for
        // getEventSerialFromViewTag.
        setViewTag(view, cursor.getLong(0));
        displayAutoHeader(context, view, cursor,
                mShowNameIndexSectionHeader ? new int[] { p.index("event.name_index") } : NO_SECTION, null, null);

        TextView name = (TextView) holder.getView(R.id.name);
        populateTextView(name, cursor.getString(p.index("event.name")));

        // Start and end are read from UTC text and either may come back null, which is why the day
        // prefix below checks start.
        Date start = DateUtil.datetime_from_utc(cursor.getString(p.index("event.time_start")));
        Date end = DateUtil.datetime_from_utc(cursor.getString(p.index("event.time_stop")));
        String time = Event.getTimeFormatted(context, start, end, true, null);
        if (mUseDateTimeFormat && start != null) {
            // The prefix is the short weekday, short month and day of month in the default locale,
            // then a comma and the time range.
            time = new SimpleDateFormat("EEE, MMM d").format(start) + ", " + time;
        }
        TextView date = (TextView) holder.getView(R.id.date);
        populateTextView(date, time);

        String subtitle = cursor.getString(p.index("event.subtitle"));
        // An event without a subtitle shows its venue's name instead; if both are empty,
        // populateTextView hides the view.
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = cursor.getString(p.index("venue.name"));
        }
        TextView subtitleView = (TextView) holder.getView(R.id.subtitle);
        populateTextView(subtitleView, subtitle);

        // With the details theme, the colour lookups use keys prefixed with "details_".
        String prefix = mUseDetailsTheme ? "details_" : "";
        name.setTextColor(Theme.GetColor.with(context).res(R.color.row_title_textColor).prefix(prefix).getColor());
        // Looked up once and used for both the time and the subtitle.
        Integer subtitleColor = Theme.GetColor.with(context).res(R.color.row_subtitle_textColor).prefix(prefix).getColor();
        date.setTextColor(subtitleColor);
        subtitleView.setTextColor(subtitleColor);

        setThumbnail(context, holder, cursor.getString(p.index("event.picture_url")));
    }

    /**
     * Shows the event's picture, or no thumbnail when it has none.
     */
    protected void setThumbnail(Context context, ViewHolder holder, String eventPictureUrl) {
        // A null or empty URL hides the whole thumbnail area, not only the image.
        boolean hasPicture = !TextUtils.isEmpty(eventPictureUrl);
        populateVisibleView(holder.getView(R.id.thumbnail_layout), hasPicture);
        if (hasPicture) {
            populateImageView(context, (ImageView) holder.getView(R.id.thumbnail), eventPictureUrl,
                    ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.EVENT));
        }
    }
}
