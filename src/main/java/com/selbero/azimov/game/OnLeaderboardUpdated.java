package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Bus event: the leaderboard came fresh from the server.
 */
public class OnLeaderboardUpdated {

    private final ArrayList<GameLeader> mLeaderboard;

    public OnLeaderboardUpdated(ArrayList<GameLeader> leaderboard) {
        // The list itself is held; GameLeaderBoard_F takes it as its own list of rows.
        mLeaderboard = leaderboard;
    }

    public ArrayList<GameLeader> getLeaderboard() {
        return mLeaderboard;
    }
}
