package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * The user's standing in the game: points, rank and the number of players.
 */
public class GameUserGlobalStats {

    /**
     * A null field means the value is not known.
     */
    private Integer mPoints;
    private Integer mRank;
    private Integer mTotalPlayers;

    /**
     * No stats known yet.
     */
    public GameUserGlobalStats() {
    }

    /**
     * @param json the action_get_rank answer: {"points":..,"rank":..,"total":..}
     */
    public GameUserGlobalStats(JSONObject json) {
        mPoints = optInteger(json, "points");
        mRank = optInteger(json, "rank");
        mTotalPlayers = optInteger(json, "total");
    }

    static Integer optInteger(JSONObject json, String key) {
        // This returns null for a null object, a missing key or a JSON null. A value that is not a
        // number gives 0 through optInt, for example "rank":"abc".
        return json != null && json.has(key) && !json.isNull(key) ? json.optInt(key) : null;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public Integer getRank() {
        return mRank;
    }

    public Integer getTotalPlayers() {
        return mTotalPlayers;
    }
}
