/*
 * Fills the inherited header layout with a meeting's name as the title and its description as the
 * subtitle.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;

public class MeetingHeaderSection extends HeaderSectionImpl {

    /**
     * Create the section from its details_display row
     */
    public MeetingHeaderSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View populateHeaderView(HeaderType headerType, View headerView) {

        // The base class fills the header first. The two setText calls below then replace any text
        // it had put in header_name and subtitle.
        View view = super.populateHeaderView(headerType, headerView);

        TextView txtName = (TextView) view.findViewById(R.id.header_name);
        TextView txtSubtitle = (TextView) view.findViewById(R.id.subtitle);

        txtName.setText(getDataObject().name());
        txtSubtitle.setText(getDataObject().getDescription());

        return view;
    }

    /**
     * The cast assumes the data object is a Meeting; any other type throws ClassCastException
     * here.
     */
    private Meeting getDataObject() {
        return (Meeting) mDataObject;
    }
}
