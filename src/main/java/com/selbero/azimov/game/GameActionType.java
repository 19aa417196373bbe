package com.selbero.azimov.game;

/**
 * The kinds of game actions. The name, lower-cased, is the action's key on the server, and the
 * ordinal is written into parcels, so new types go at the end.
 */
public enum GameActionType {
    /**
     * Reordering or removing constants changes what existing parcels read back.
     */
    CODE,
    NAV_ITEM,
    APP_OPEN,
    ENABLE_BLUETOOTH,
    BEACON_TRIGGERED,
    ABOUT_SEND_FEEDBACK,
    ABOUT_RATE
}
