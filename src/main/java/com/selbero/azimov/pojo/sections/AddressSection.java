/*
 * Shows a row with the object's venue name and subtitle. The venue is looked up once when the
 * section is built, and a tap turns it into a geo: URI for a maps application on the device.
 */
package com.selbero.azimov.pojo.sections;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * The venue and address of the object; a tap shows the place in a maps application.
 */
public class AddressSection extends DetailsSectionImpl {

    private final Venue mVenue;

    /**
     * Create the section from its details_display row
     */
    public AddressSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
        // The venue is looked up only here; getStatus, the row and the tap all use this one value.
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
                .setThumbnailDefault(R.drawable.ic_details_address)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LatLng latLng = mVenue.latLng();
                        // With coordinates 48.85, 2.35 and the name "Hall A", this gives
                        // geo:48.85,2.35?q=48.85,2.35(Hall%20A), a pin labelled with the name.
                        // Without coordinates it gives geo:0,0?q=Hall%20A, a search by name.
                        String geo = latLng == null ? "geo:0,0?q=" + Uri.encode(mVenue.name())
                                : "geo:" + latLng.latitude + "," + latLng.longitude + "?q="
                                + latLng.latitude + "," + latLng.longitude + "(" + Uri.encode(mVenue.name()) + ")";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
                        // startActivity throws when no application handles the intent, so with no
                        // maps application the tap does nothing.
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            getActivity().startActivity(intent);
                        }
                    }
                }).getView();
    }
}
