package com.selbero.azimov.pojo.sections;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ViewUtil;

/**
 * A row that shares the object: its name and its link.
 */
public class ShareSection extends DetailsSectionImpl {

    /**
     * Create the section from its details_display row
     */
    public ShareSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View initView() {
        return ViewUtil.MakeRowItem.with(getContext(), R.string.details_share)
                .setThumbnailDefault(R.drawable.ic_details_share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is both the subject and the first line of the text, with the
                        // object's link on the second.
                        share(mDataObject.name(), mDataObject.name() + "\n"
                                + new Nav(mDataObject).urlString(true));
                    }
                }).getView();
    }

    /**
     * Offers the text to the sharing applications
     *
     * @param subject the subject
     * @param text    the text
     */
    protected void share(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser titled with the share label is always shown, so no default app is picked
        // silently.
        getActivity().startActivity(Intent.createChooser(intent,
                getContext().getString(R.string.details_share)));
    }
}
