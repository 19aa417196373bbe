/*
 * Builds a details header whose name can wrap over any number of lines and whose subtitle line
 * shows the object's first category when it has one. It lets the parent fill the name, subtitle
 * and picture, then changes only the name's line limits and the subtitle text.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * A header with room for a long title, and the object's first category under it.
 */
public class LongHeaderSectionImpl extends HeaderSectionImpl {

    /**
     * Create the header from its details_display row
     */
    public LongHeaderSectionImpl(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected HeaderType getHeaderType() {
        // Always TITLE, never CENTERED, so the parent skips its centered gravity whatever the
        // row's style is.
        return HeaderType.TITLE;
    }

    @Override
    protected View populateHeaderView(HeaderType headerType, View headerView) {
        View view = super.populateHeaderView(headerType, headerView);
        TextView txtName = (TextView) view.findViewById(R.id.header_name);
        // Lifts the line limit and the ellipsis so a long name wraps in full.
        txtName.setMaxLines(Integer.MAX_VALUE);
        txtName.setEllipsize(null);

        String category = CategoriesSection.getFirstCategoryName(getContext(), mDataObject);
        // With no category, the parent's subtitle stays as it was (hidden when empty). A category
        // replaces it and makes the line visible even where the parent hid it.
        if (!TextUtils.isEmpty(category)) {
            TextView txtSubtitle = (TextView) view.findViewById(R.id.subtitle);
            txtSubtitle.setText(category);
            txtSubtitle.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
