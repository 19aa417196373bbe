package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * Makes the game tabs from the elements of the action_get_sections answer.
 */
public class GameTabFactory {

    private static final String TYPE_ACTIONS = "actions";

    /**
     * @param tabJSONObject one tab of the answer
     * @return the tab, or null for a type this app does not know
     */
    public static GameTab makeGameTab(JSONObject tabJSONObject) {
        // A tab without a type counts as an actions tab.
        if (TYPE_ACTIONS.equals(tabJSONObject.optString("type", TYPE_ACTIONS))) {
            return new GameTabActions(tabJSONObject);
        }
        return null;
    }
}
