package com.selbero.azimov.game;

/**
 * Bus event: one game tab came fresh from the server.
 */
public class OnGameTabUpdated {

    private final GameTab mGameTab;

    public OnGameTabUpdated(GameTab gameTab) {
        // The tab itself is held, so the sender and every subscriber share one object.
        mGameTab = gameTab;
    }

    public GameTab getGameTab() {
        return mGameTab;
    }
}
