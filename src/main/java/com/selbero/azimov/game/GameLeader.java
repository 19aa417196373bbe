package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * One row of the leaderboard: {"rank":..,"name":..,"points":..,"picture_url":..}.
 */
public class GameLeader {

    private final Integer mRank;
    private final String mName;
    private final Integer mPoints;
    private final String mPictureUrl;

    /**
     * @param json the row, or null for an element that was no object
     */
    public GameLeader(JSONObject json) {
        mRank = GameUserGlobalStats.optInteger(json, "rank");
        mPoints = GameUserGlobalStats.optInteger(json, "points");
        mName = json == null ? "" : json.optString("name");
        mPictureUrl = json == null ? null : json.optString("picture_url", null);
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

    public String getPictureUrl() {
        return mPictureUrl;
    }
}
