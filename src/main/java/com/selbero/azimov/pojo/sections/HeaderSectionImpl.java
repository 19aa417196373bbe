package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * The header of a details page: the picture, name and subtitle of the object. The page shows it
 * above its tabs.
 */
public class HeaderSectionImpl extends DetailsSectionImpl {

    /**
     * Create the header from its details_display row
     */
    public HeaderSectionImpl(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View initView() {
        View headerView = View.inflate(getContext(), R.layout.details_header, null);
        return populateHeaderView(getHeaderType(), headerView);
    }

    /**
     * @return the header variant of the row's style
     */
    protected HeaderType getHeaderType() {
        // Any style but HEADER_CENTERED_TITLE, including a null mStyle, gives the default header.
        return DetailsDisplay.EStyle.HEADER_CENTERED_TITLE.equals(mStyle) ? HeaderType.CENTERED
                : HeaderType.DEFAULT;
    }

    /**
     * Fills the header layout with the object
     *
     * @param headerType the header variant
     * @param headerView the inflated header layout
     * @return the filled header
     */
    protected View populateHeaderView(HeaderType headerType, View headerView) {
        // LongHeaderSectionImpl looks up the same ids after this method returns, so they must stay
        // in the header layout.
        TextView txtName = (TextView) headerView.findViewById(R.id.header_name);
        TextView txtSubtitle = (TextView) headerView.findViewById(R.id.subtitle);
        ImageView imgPicture = (ImageView) headerView.findViewById(R.id.header_image);

        txtName.setText(mDataObject.name());
        String subtitle = mDataObject.subtitle();
        txtSubtitle.setText(subtitle);
        // An empty or null subtitle removes the line instead of leaving a blank gap under the
        // name.
        txtSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        // Only the centered variant changes the gravity; every other variant keeps the layout's
        // own alignment.
        if (HeaderType.CENTERED.equals(headerType)) {
            txtName.setGravity(Gravity.CENTER_HORIZONTAL);
            txtSubtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        String pictureUrl = mDataObject.picture_url();
        // Without a picture url the image is removed from the layout, rather than showing the
        // placeholder.
        if (TextUtils.isEmpty(pictureUrl)) {
            imgPicture.setVisibility(View.GONE);
        } else {
            ImageUtil.PopulateImageView.with(getContext(), imgPicture, pictureUrl)
                    .placeholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC).run();
        }
        return headerView;
    }

    /**
     * The header draws no section title or padding of its own, since it sits above the page's
     * tabs.
     */
    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasPadding() {
        return false;
    }
}
