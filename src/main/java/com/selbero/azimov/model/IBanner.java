package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.FileCache;

/**
 * A banner ad, as the AdController rotates them.
 */
public interface IBanner {

    /**
     * @return the banner's text (its name in the analytics)
     */
    String text();

    /**
     * @return the link opened when the banner is tapped
     */
    String url_link();

    /**
     * Loads the banner's picture for the screen and hands it to the listener.
     *
     * @param landscape true when the screen is in landscape
     * @param dualPane  true when the screen shows two panels (a tablet)
     */
    void loadPicture(Context context, boolean landscape, boolean dualPane, FileCache.ListenerBitmap listener);
}
