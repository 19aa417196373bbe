package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FeedbackViewGroup;

/**
 * A section configured by its row rather than by its style. With a "feedback_set" option it is
 * the feedback form of that set for the object; with a "url" option, a row that opens the url
 * (which may hold {:column:} values of the object); otherwise the text of the data-extension key:
 * the attendee's extra data (aux_attendee_data), else the object's column of that name.
 */
public class DataExtensionSection extends DetailsSectionImpl {

    private final String mValue;

    /**
     * Create the section from its details_display row
     */
    public DataExtensionSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
        // Without a data-extension key, mValue stays null, and only the feedback_set or url
        // options can attach the section.
        mValue = TextUtils.isEmpty(mDataExtensionKey) ? null : readValue();
    }

    private String readValue() {
        String value = null;
        if (mDataObject.isType("attendee")) {
            Cursor cursor = UserData.getInstance().getdb().query("aux_attendee_data",
                    new String[]{"value"}, "serial_ref = ? AND key = ?",
                    new String[]{String.valueOf(mDataObject.serial()), mDataExtensionKey},
                    null, null, null);
            // Attendee extra data is read from the user database, not the content database.
            value = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
        }
        // An empty or missing attendee value falls back to the object's column of the same name.
        return TextUtils.isEmpty(value) ? mDataObject.getString(mDataExtensionKey) : value;
    }

    @Override
    public Status getStatus() {
        boolean hasContent = mStyleOptions.has("feedback_set") || mStyleOptions.has("url")
                || !TextUtils.isEmpty(mValue);
        return hasContent ? super.getStatus() : Status.NOT_ATTACHED;
    }

    @Override
    protected boolean shouldThemeView() {
        return true;
    }

    @Override
    protected View initView() {
        // The checks run in this order: feedback_set first, then url, then plain text.
        if (mStyleOptions.has("feedback_set")) {
            FeedbackViewGroup feedback = new FeedbackViewGroup(getActivity());
            // The object serial is passed as a string.
            feedback.initDataSet(String.valueOf(mDataObject.serial()), mStyleOptions.optInt("feedback_set"));
            return feedback;
        }
        if (mStyleOptions.has("url")) {
            return createLinkRow("url");
        }
        TextView text = (TextView) View.inflate(getContext(), R.layout.section_text, null);
        ViewUtil.setDescriptionText(mValue, text);
        return text;
    }
}
