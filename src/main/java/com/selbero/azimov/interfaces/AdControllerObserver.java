package com.selbero.azimov.interfaces;

/**
 * Told by the AdController when a banner is shown, so the screen can make room for it.
 */
public interface AdControllerObserver {

    /**
     * @param heightPx the height the banner takes on screen, in pixels
     */
    void onNewAdShown(int heightPx);
}
