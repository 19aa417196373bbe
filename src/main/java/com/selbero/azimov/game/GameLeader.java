package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * One row of the leaderboard: {"rank":..,"name":..,"points":..}.
 */
public class GameLeader {

    private final Integer mRank;
    private final String mName;
    private final Integer mPoints;

    /**
     * @param json the row, or null for an element that was no object
     */
    public GameLeader(JSONObject json) {
        // Rank and points are null when the key is absent or JSON null. The board then shows "-"
        // and 0.
        mRank = GameUserGlobalStats.optInteger(json, "rank");
        mPoints = GameUserGlobalStats.optInteger(json, "points");
        // A null row gets an empty name; optString also gives "" for a missing key.
        mName = json == null ? "" : json.optString("name");
    }

    public Integer getRank() {
        return mRank;
    }

    public String getName() {
        return mName;
    }

    public Integer getPoints() {
        return mPoints;
    }
}
