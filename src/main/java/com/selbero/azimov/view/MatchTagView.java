/*
 * A MatchView that wraps one inflated card. bind hands a valid match to a new TagViewCreator that
 * builds the card, and loadNoFling passes the deferred loading on to that creator.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagViewCreator;

/**
 * A match by shared tags: the attendee's card with the tags they share with the user.
 */
public class MatchTagView extends MatchView {

    private final View mCard;
    private TagViewCreator mCreator;

    public MatchTagView(Activity activity, Nav nav) {
        super(activity, nav);
        // Inflating with attachToRoot false returns the card's own root, which is kept and then
        // added.
        mCard = LayoutInflater.from(activity).inflate(R.layout.card_match_tag, this, false);
        addView(mCard);
    }

    @Override
    protected void bind(Match match) {
        // INVISIBLE rather than GONE keeps a hole's place in the row.
        mCard.setVisibility(match.isValid() ? View.VISIBLE : View.INVISIBLE);
        // A hole gets no creator, so loadNoFling does nothing for it.
        mCreator = match.isValid() ? new TagViewCreator(mCard, match, mActivity, mNav) : null;
        if (mCreator != null) {
            mCreator.buildView();
        }
    }

    @Override
    public void loadNoFling() {
        if (mCreator != null) {
            mCreator.loadNoFling();
        }
    }
}
