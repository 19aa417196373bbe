package com.selbero.azimov.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.pojo.Nav;

/**
 * The view of one match in a row of the matches screen; a tap opens the match, and its activated
 * state shows it selected.
 */
public abstract class MatchView extends FrameLayout implements View.OnClickListener {

    protected final Activity mActivity;
    protected final Nav mNav;
    private Match mMatch;

    public MatchView(Activity activity, Nav nav) {
        super(activity);
        mActivity = activity;
        mNav = nav;
        setBackgroundResource(R.drawable.match_bg);
    }

    /**
     * Shows a match in this new view.
     */
    public void setMatch(Match match) {
        // Stored before bind, so bind and loadNoFling can read it through getMatch.
        mMatch = match;
        bind(match);
    }

    /**
     * Shows another match in this reused view.
     */
    public void updateMatch(Match match) {
        // The same as setMatch, so each bind must reset everything the previous match set.
        setMatch(match);
    }

    public Match getMatch() {
        return mMatch;
    }

    /**
     * Fills the views with the match; its slow parts wait for loadNoFling.
     */
    protected abstract void bind(Match match);

    /**
     * Loads the slow parts (images, favorites) once the list is still.
     */
    public abstract void loadNoFling();

    /**
     * Opens the object of the match; a hole does nothing.
     */
    @Override
    public void onClick(View view) {
        // This view does not set itself as its own click listener; whoever wants taps handled must
        // do so.
        if (mMatch != null && mMatch.isValid()) {
            mMatch.getDataObject().openDetails();
        }
    }
}
