/*
 * A MatchView that inflates a phrase layout into itself. bind sets the text and stores the picture
 * URL, and loadNoFling later loads the image for valid matches only.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * A match told as a phrase, with the picture of its object; a hole stays blank.
 */
public class MatchDescriptionView extends MatchView {

    private final TextView mPhraseTV;
    private final ImageView mPictureIV;
    private String mPictureUrl;

    public MatchDescriptionView(Activity activity, Nav nav) {
        super(activity, nav);
        // attachToRoot true places the layout's views inside this FrameLayout.
        LayoutInflater.from(activity).inflate(R.layout.card_match_phrase, this, true);
        mPhraseTV = (TextView) findViewById(R.id.txt_name);
        mPictureIV = (ImageView) findViewById(R.id.img_attendee);
    }

    @Override
    protected void bind(Match match) {
        mPhraseTV.setText(match.getTitle());
        mPictureUrl = match.getPictureUrl();
        // Clearing the picture stops a reused view from showing the previous match's image before
        // loadNoFling runs.
        mPictureIV.setImageDrawable(null);
    }

    @Override
    public void loadNoFling() {
        // A hole, meaning an invalid match, is never given a picture, so its image stays blank.
        if (getMatch() != null && getMatch().isValid()) {
            ImageUtil.PopulateImageView.with(mActivity, mPictureIV, mPictureUrl)
                    .placeholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC).run();
        }
    }
}
