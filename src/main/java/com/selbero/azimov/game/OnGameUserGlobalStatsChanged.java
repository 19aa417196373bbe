package com.selbero.azimov.game;

/**
 * Bus event: the user's game stats came fresh from the server.
 */
public class OnGameUserGlobalStatsChanged {

    private final GameUserGlobalStats mGameUserGlobalStats;

    public OnGameUserGlobalStatsChanged(GameUserGlobalStats gameUserGlobalStats) {
        // The stats object itself is held and is shared by the sender and every subscriber.
        mGameUserGlobalStats = gameUserGlobalStats;
    }

    public GameUserGlobalStats getGameUserGlobalStats() {
        return mGameUserGlobalStats;
    }
}
