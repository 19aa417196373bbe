/*
 * Adds a tickets row to an event's details page that opens its tickets_url in the browser. The
 * section is left out when the object is not an event or the URL is empty.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * A row that opens the ticket page of an event (its tickets_url).
 */
public class TicketsSection extends DetailsSectionImpl {

    /**
     * Create the section from its details_display row
     */
    public TicketsSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    private String getTicketsUrl() {
        // Non-events give null, which getStatus treats the same as an empty URL.
        return mDataObject.isType("event") ? mDataObject.getString("tickets_url") : null;
    }

    @Override
    public Status getStatus() {
        // TextUtils.isEmpty covers both null and "", so either one hides the row.
        return TextUtils.isEmpty(getTicketsUrl()) ? Status.NOT_ATTACHED : super.getStatus();
    }

    @Override
    protected View initView() {
        return ViewUtil.MakeRowItem.with(getContext(), R.string.details_tickets)
                .setThumbnailDefault(R.drawable.ic_details_link)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read again when the row is tapped rather than captured when
                        // the view was built.
                        Util.OpenWebSite.with(getContext(), getTicketsUrl()).open();
                    }
                }).getView();
    }
}
