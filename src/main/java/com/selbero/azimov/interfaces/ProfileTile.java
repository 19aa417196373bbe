package com.selbero.azimov.interfaces;

import android.support.v4.app.FragmentActivity;

/**
 * A tile of the profile screen.
 */
public interface ProfileTile {

    /**
     * @return the title
     */
    String getTitle();

    /**
     * @return the colour of the title, null for the default
     */
    Integer getTitleColor();

    /**
     * After this call getTitleColor returns the colour instead of null.
     */
    void setTitleColor(int color);

    /**
     * @return the name of the icon drawable, null for the default
     */
    String getIconResName();

    /**
     * A null name makes getIconResName fall back to the default icon.
     */
    void setIconResName(String iconResName);

    /**
     * @return true when the tile is only for logged-in users
     */
    boolean needsLogin();

    void setNeedsLogin(boolean needsLogin);

    /**
     * Opens what the tile stands for.
     */
    void onClick(FragmentActivity activity);
}
