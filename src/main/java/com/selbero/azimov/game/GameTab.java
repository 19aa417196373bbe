package com.selbero.azimov.game;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * One tab of the game screen, parsed from an element of the action_get_sections answer.
 */
public abstract class GameTab {

    private final String mTitle;

    protected GameTab(JSONObject tabJSONObject) {
        // A missing title gives ""; tabJSONObject must not be null.
        mTitle = tabJSONObject.optString("title");
    }

    /**
     * @return the title shown on the tab
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return a new page that shows this tab
     */
    public abstract Fragment newFragment();
}
