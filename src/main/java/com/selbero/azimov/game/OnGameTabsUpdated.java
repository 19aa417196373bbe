package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Bus event: the game tabs came fresh from the server.
 */
public class OnGameTabsUpdated {

    private final ArrayList<GameTab> mGameTabs;

    public OnGameTabsUpdated(ArrayList<GameTab> gameTabs) {
        // The list itself is held, so changes made to it are seen by every subscriber.
        mGameTabs = gameTabs;
    }

    public ArrayList<GameTab> getGameTabs() {
        return mGameTabs;
    }
}
