package com.selbero.azimov.pojo;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.selbero.azimov.factories.MatchViewFactory;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.view.MatchView;

import java.util.ArrayList;
import java.util.Collection;

/** A matchrow contains a list of matches to be display in a row */
public class MatchRow extends LinearLayout {

    private final MatchViewFactory mFactory;
    private Collection<Match> mMatches;
    private OnLongClickListener mLongClickListener;
    private OnClickListener mClickListener;

    public MatchRow(Context context, MatchViewFactory factory) {
        super(context);
        mMatches = new ArrayList<Match>();
        mFactory = factory;
        init();
    }

    public void init() {

        // A portrait row has room for weight 2, a landscape row for weight 4; a tag match of
        // weight 2 fills a portrait row.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setWeightSum(2f);
        } else {
            setWeightSum(4f);
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

    }

    /**
     * Set a long click listener for each item of the row
     * @param listener the listener
     */
    public void setItemLongClick(OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Reuses the existing child at each position when the factory returns the same view, and only
     * replaces the ones that changed.
     */
    public void display() {

        int childCount = getChildCount();

        int i = 0;
        for (Match match : mMatches) {

            MatchView oldView = getChildAt(i);

            MatchView matchView = getMatchView(match, oldView);

            if (matchView != oldView) {

                matchView.setOnLongClickListener(mLongClickListener);
                matchView.setOnClickListener(mClickListener);

                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                params.weight = match.getWeight();
                matchView.setLayoutParams(params);

                // Children left over from a longer earlier list are not removed here.
                if (i < childCount) {
                    removeViewAt(i);
                }
                addView(matchView, i);

            }
            i++;

        }

    }

    /**
     * Get a match view for the {@code match} model. If the oldView is the view needed return the same
     * @param match the model
     * @param oldView a possible match view
     * @return the matchView
     */
    private MatchView getMatchView(Match match, MatchView oldView) {
        return mFactory.getMatchView(match, oldView);
    }

    @Override
    public MatchView getChildAt(int index) {
        return (MatchView) super.getChildAt(index);
    }

    /**
     * Add a match to the row
     * @param match a match
     * @return if match could be added
     */
    public boolean add(Match match) {

        int childWeight = getChildWeight();

        // Example: in portrait with weight 2 already used, a match of weight 2 is rejected (4 >
        // 2).
        if (childWeight + match.getWeight() <= getWeightSum()) {
            mMatches.add(match);

            return true;
        }

        return false;
    }

    /**
     * Get the row weight
     * @return the weight
     */
    private int getChildWeight() {

        int weight = 0;
        for (Match match : mMatches) {
            weight += match.getWeight();
        }

        return weight;
    }

    /**
     * load the images of each match without fling.
     */
    public void loadNoFling() {
        for (int i = 0; i < getChildCount(); i++) {

            MatchView matchView = getChildAt(i);
            matchView.loadNoFling();
        }
    }

    /**
     * Set an on click listener of evey item view
     * @param onClickListener the listener
     */
    public void setItemClick(OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }
}
