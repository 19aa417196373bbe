package com.selbero.azimov.voting;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * The voting mode: when CONFIG_voting_details_display_type names a details display type, the
 * favorites of the objects of that type are votes (one per category) instead of favorites.
 */
public class VotingConfiguration {

    /**
     * @return true when voting is on
     */
    public boolean isVotingEnabled() {
        // An unset or empty config value means voting is off.
        return !TextUtils.isEmpty(getVotingDetailsDisplayType());
    }

    /**
     * @return the details display type of the objects voted on, "" when voting is off
     */
    public String getVotingDetailsDisplayType() {
        // Read on each call, so a change to the config takes effect at once.
        return Settings.getString("CONFIG_voting_details_display_type", "");
    }
}
