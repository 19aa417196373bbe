package com.selbero.azimov.message;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * The endpoints of the event API. Each URL is the setting "API_&lt;name&gt;_url" of the event
 * database; an endpoint with no URL is disabled.
 */
public enum EbApiEndpoint {
    live_authenticate,
    live_profile,
    favorite_sync,
    feedback_sync,
    session_live_info,
    attendee_data,
    action_get_sections,
    action_get_rank,
    action_leaderboard,
    action_add_actions,
    attendee_matches;

    /**
     * @return the URL of this endpoint, or "" when none is set
     */
    public String getUrl() {
        // The key follows the constant's name, e.g. attendee_matches reads
        // API_attendee_matches_url, so renaming a constant changes which setting it reads.
        return Settings.getString("API_" + name() + "_url", "");
    }

    /**
     * @return true when a URL is set for this endpoint
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(getUrl());
    }
}
