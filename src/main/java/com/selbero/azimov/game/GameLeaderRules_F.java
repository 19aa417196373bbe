/*
 * Shows the game rules as text in a padded TextView inside a ScrollView, so long rules can scroll.
 * The text comes from Settings.getString for SEMANTICS_game_rules, with R.string.game_rules_text
 * as the second argument, and is set through ViewUtil.setDescriptionText.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.util.ViewUtil;

/**
 * The rules of the game (/game_rules), from the event's SEMANTICS_game_rules setting.
 */
public class GameLeaderRules_F extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        TextView rulesTV = new TextView(getActivity());
        // The same row_side_padding dimension is used on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.row_side_padding);
        rulesTV.setPadding(padding, padding, padding, padding);
        ViewUtil.setDescriptionText(Settings.getString("SEMANTICS_game_rules", R.string.game_rules_text), rulesTV);
        scrollView.addView(rulesTV);
        return scrollView;
    }
}
