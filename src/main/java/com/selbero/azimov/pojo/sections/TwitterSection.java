/*
 * Shows an event's hashtag as a row whose tap opens a Twitter search for it. getHashtag normalises
 * the stored value, and both getStatus and initView rely on it, so a missing or empty hashtag
 * hides the section.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * The hashtag of a session; a tap opens the Twitter search of it.
 */
public class TwitterSection extends DetailsSectionImpl {

    /**
     * Create the section from its details_display row
     */
    public TwitterSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    private String getHashtag() {
        String hashtag = mDataObject.isType("event") ? mDataObject.getString("hashtag") : null;
        // Adds a leading # when it is missing. For example, a stored "conf" becomes "#conf",
        // "#conf" stays as it is, and null or "" gives null.
        return TextUtils.isEmpty(hashtag) ? null : (hashtag.startsWith("#") ? hashtag : "#" + hashtag);
    }

    @Override
    public Status getStatus() {
        return getHashtag() == null ? Status.NOT_ATTACHED : super.getStatus();
    }

    @Override
    protected View initView() {
        final String hashtag = getHashtag();
        return ViewUtil.MakeRowItem.with(getContext(), hashtag)
                .setThumbnailDefault(R.drawable.ic_details_live)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uri.encode turns "#conf" into "%23conf", so the # is sent as part of the
                        // search text instead of being read as a URL fragment.
                        Util.OpenWebSite.with(getContext(), getContext().getString(R.string.twitter_search_url)
                                + Uri.encode(hashtag)).open();
                    }
                }).getView();
    }
}
