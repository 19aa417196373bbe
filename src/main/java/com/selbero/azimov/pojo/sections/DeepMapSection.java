package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * The venue of the object, in place of the map section when the venue is on the deep map: a tap
 * opens the deep map at the venue.
 */
public class DeepMapSection extends DetailsSectionImpl {

    private final Venue mVenue;

    /**
     * Create the section from its details_display row
     */
    public DeepMapSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
        // Read once, when the section is made.
        mVenue = DataObjectUtil.getVenueFromObject(dataObject);
    }

    @Override
    public Status getStatus() {
        return mVenue != null && mVenue.exist() ? super.getStatus() : Status.NOT_ATTACHED;
    }

    @Override
    protected View initView() {
        return ViewUtil.MakeRowItem.with(getContext(), mVenue.name())
                .setSubtitle(mVenue.subtitle())
                .setThumbnailDefault(R.drawable.ic_map_selector)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav nav = new Nav(Nav.PATH_DEEP_MAP);
                        // The venue serial is passed as a string.
                        nav.setSerial("" + mVenue.serial());
                        ReplaceInfoUtil.post(nav);
                    }
                }).getView();
    }
}
