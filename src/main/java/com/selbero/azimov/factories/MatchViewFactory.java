/*
 * Produces the view for a search match, recycling a previous view when possible.
 */
package com.selbero.azimov.factories;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.view.MatchDescriptionView;
import com.selbero.azimov.view.MatchTagView;
import com.selbero.azimov.view.MatchView;

public class MatchViewFactory {

    private final Activity activity;
    private final Nav nav;

    public MatchViewFactory(Activity activity, Nav nav) {
        this.activity = activity;
        this.nav = nav;
    }

    /**
     * A fresh view is always built first by match type. convertView replaces it only when both
     * have the same class, and then it receives updateMatch instead of setMatch. For example, a
     * PHRASE match with a recycled MatchTagView gets the new MatchDescriptionView.
     */
    public MatchView getMatchView(Match match, @Nullable MatchView convertView) {
        MatchView view = null;

        switch (match.getType()) {
            case PHRASE:
                view = new MatchDescriptionView(activity, nav);
                break;
            case TAG:
                view = new MatchTagView(activity, nav);
                break;
        }

        if (convertView != null && view.getClass().equals(convertView.getClass())) {
            view = convertView;
            view.updateMatch(match);
        } else {
            view.setMatch(match);
        }

        return view;
    }
}
