package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * A row that launches an outside link given in the style options: {"link": url, "text": label}.
 * The link may hold {:column:} values of the object.
 */
public class ActionLaunchSection extends DetailsSectionImpl {

    /**
     * Create the section from its details_display row
     */
    public ActionLaunchSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    public Status getStatus() {
        // A missing or empty link leaves the row unattached, whatever the base status is.
        return TextUtils.isEmpty(mStyleOptions.optString("link")) ? Status.NOT_ATTACHED : super.getStatus();
    }

    @Override
    protected View initView() {
        return createLinkRow("link");
    }
}
