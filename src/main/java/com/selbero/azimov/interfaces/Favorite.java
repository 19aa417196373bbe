package com.selbero.azimov.interfaces;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.FavoriteStatusChange;
import com.selbero.azimov.view.FavoriteView;

/**
 * Drives one favorite icon: its status, its icon and the click that toggles it;
 * updateFavoriteStatus changes state, getStatus only reads it.
 */
public interface Favorite {

    /**
     * Gets the data object that is represented by this favorite
     *
     * @return
     */
    public DataObject getDataObject();

    /**
     * Update the favorite status
     *
     * @return <code>FavoriteStatus</code> for this favorite
     */
    public FavoriteStatus updateFavoriteStatus();

    /**
     * Get the favorite status
     *
     * @return <code>FavoriteStatus</code> for this favorite
     */
    public FavoriteStatus getStatus();

    /**
     * @return <code>true</code> if there is a time conflict - note this cannot be displayed in an icon...
     */
    public boolean hasTimeConflict();

    /**
     * Gets a <code>View.OnClickListener</code> to respond to a click of the favorite icon.
     *
     * @param activity the current activity
     * @return the >p>View.OnClickListener</p> used by the favorite
     */
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView favoriteView);

    /**
     * Sets the base name that the favorite status state will be stored under
     *
     * @param baseName the base name used to store the favorite state
     */
    public void setBaseName(String baseName);

    /**
     * @return <code>true</code> if the favorite should have a section separator on the UI - typically this will be above time conflicts
     * that matter
     */
    public boolean hasSeparator();

    /**
     * Get the icon used to represent the favorite status
     *
     * @return
     */
    public Drawable getIcon();

    /**
     * Called when the favorite status changed
     *
     * @param favoriteStatusChange
     */
    public void onFavouriteStatusChanged(FavoriteStatusChange favoriteStatusChange, FavoriteView parent);

    /**
     * Notified after updateFavoriteStatus changes the state; getStatus never triggers it.
     */
    public static interface FavoriteObserver {

        /**
         * Called when the favorite changed. Calling the <code>updateFavoriteStatus</code> will force this, while calling <code>getStatus</code> will
         * simply return the current status
         */
        public void onFavoriteStatusChanged();
    }

    /**
     * Sets the observer for this favorite
     *
     * @param favoriteObserver
     */
    public void setObserver(FavoriteObserver favoriteObserver);
}
