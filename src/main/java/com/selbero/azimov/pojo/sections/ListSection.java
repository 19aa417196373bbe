package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ShowAllLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A section that lists rows of the content database linked to the object: its query gives
 * 0 serial, 1 name, 2 subtitle and 3 picture url. A few rows show at first, the rest behind a
 * show-all row. The section stays hidden while it has no rows.
 */
public abstract class ListSection extends DetailsSectionImpl implements ShowMoreViewCreator {

    /**
     * Each entry holds the four query columns as strings: serial, name, subtitle, picture url.
     * Every load replaces the whole list.
     */
    private final List<String[]> mRows = new ArrayList<String[]>();
    /**
     * Null until initView runs; onLoadFinished redraws only once it exists.
     */
    private FrameLayout mHolder;

    /**
     * Create the section from its details_display row
     */
    public ListSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    /**
     * @return the query of the rows, or null when the object has none of them
     */
    protected abstract SqlQuery getQuery();

    /**
     * @return the placeholder of the row thumbnails
     */
    protected abstract ViewUtil.PLACEHOLDER_TYPE getPlaceholderType();

    /**
     * Opens a row
     *
     * @param serial the serial of the row
     */
    protected abstract void onRowClick(long serial);

    @Override
    protected boolean hasLoader() {
        // No query means no loader is started, and getStatus keeps the section off the page.
        return getQuery() != null;
    }

    @Override
    public Status getStatus() {
        return getQuery() == null ? Status.NOT_ATTACHED : super.getStatus();
    }

    @Override
    protected View initView() {
        mHolder = new FrameLayout(getContext());
        showRows();
        return mHolder;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // When the view is made before a load has finished the list is empty, so the section
        // starts hidden and onLoadFinished shows it.
        setStatus(mRows.isEmpty() ? Status.HIDDEN : Status.VISIBLE);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SqlCursorLoader(getContext(), getQuery());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mRows.clear();
        // A null cursor leaves the list empty, which hides the section.
        while (data != null && data.moveToNext()) {
            mRows.add(new String[]{data.getString(0), data.getString(1), data.getString(2),
                    data.getString(3)});
        }
        // Rows loaded before the view exists are kept and drawn later by initView.
        if (mHolder != null) {
            showRows();
            setStatus(mRows.isEmpty() ? Status.HIDDEN : Status.VISIBLE);
        }
    }

    private void showRows() {
        // Each draw replaces the previous layout, so a reload never stacks a second list.
        mHolder.removeAllViews();
        ShowAllLayout layout = new ShowAllLayout(getContext());
        layout.setOrientation(ShowAllLayout.VERTICAL);
        // The layout asks this section for each row and divider through ShowMoreViewCreator.
        layout.setViewCreator(this);
        layout.init(0, mRows.size());
        mHolder.addView(layout);
    }

    @Override
    public View createView(int index, ViewGroup parent) {
        final String[] row = mRows.get(index);
        return ViewUtil.MakeRowItem.with(getContext(), row[1])
                .setSubtitle(row[2])
                .setThumbnailDefault(ViewUtil.getPlaceholderDrawable(getContext(), getPlaceholderType()))
                .setThumbnailUrl(row[3])
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The serial column must hold a whole number; Long.parseLong throws on
                        // anything else, null included.
                        onRowClick(Long.parseLong(row[0]));
                    }
                }).getView();
    }

    @Override
    public View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.details_divider_color);
        // A line one pixel high across the full width.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }
}
