/*
 * Keeps the parts every profile tile shares: a title fixed at construction, plus a colour, icon
 * name and login flag set afterwards through setters. Subclasses supply only the constructor title
 * and onClick.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.ProfileTile;

/**
 * The title, colour, icon and login flag shared by the profile tiles.
 */
public abstract class AbsProfileTile implements ProfileTile {

    private final String mTitle;
    /**
     * Boxed so it stays null until setTitleColor is called; null means the default colour.
     * mIconResName is likewise null until set.
     */
    private Integer mTitleColor;
    private String mIconResName;
    private boolean mNeedsLogin;

    protected AbsProfileTile(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public Integer getTitleColor() {
        return mTitleColor;
    }

    @Override
    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    @Override
    public String getIconResName() {
        return mIconResName;
    }

    @Override
    public void setIconResName(String iconResName) {
        mIconResName = iconResName;
    }

    @Override
    public boolean needsLogin() {
        return mNeedsLogin;
    }

    @Override
    public void setNeedsLogin(boolean needsLogin) {
        mNeedsLogin = needsLogin;
    }
}
