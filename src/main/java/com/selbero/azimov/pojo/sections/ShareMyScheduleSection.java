/*
 * Adds a share row that, when tapped, builds the titles of the user's active favorite events and
 * passes them to ShareSection.share. The row's label serves as the subject and as the first line
 * of the text. The titles are read at tap time, so favorites changed after the row was made are
 * included.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.ViewUtil;

/**
 * A row that shares the user's schedule: the names of the favorite events.
 */
public class ShareMyScheduleSection extends ShareSection {

    /**
     * Create the section from its details_display row
     */
    public ShareMyScheduleSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View initView() {
        // Replaces the parent's row, so the object's own name and link are not shared.
        return ViewUtil.MakeRowItem.with(getContext(), R.string.details_share_my_schedule)
                .setThumbnailDefault(R.drawable.ic_details_share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getContext().getString(R.string.details_share_my_schedule);
                        // With favorites titled A and B the text is the label, a colon, a newline,
                        // then A and B, each followed by a newline.
                        share(title, title + ":\n" + getScheduleText());
                    }
                }).getView();
    }

    /**
     * @return the titles of the favorite events, one a line
     */
    String getScheduleText() {
        StringBuilder text = new StringBuilder();
        // Only rows of the current pid with active above 0, ordered by the row's timestamp column.
        Cursor cursor = UserData.getInstance().getdb().query("EventFavorites", new String[]{"title"},
                "pid = ? AND active > 0", new String[]{Model.getPid()}, null, null, "timestamp");
        // With no favorites nothing is appended, so the shared text is just the label, a colon and
        // a newline.
        while (cursor.moveToNext()) {
            text.append(cursor.getString(0)).append('\n');
        }
        cursor.close();
        return text.toString();
    }
}
