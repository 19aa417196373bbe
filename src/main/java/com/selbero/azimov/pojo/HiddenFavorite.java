/*
 * A Favorite whose status is always HIDDEN and which otherwise does nothing. Its setters, observer
 * registration and status-change callback ignore their arguments, it reports no separator or time
 * conflict, and its icon and data object are null. updateFavoriteStatus just returns getStatus, so
 * the status never changes.
 */
package com.selbero.azimov.pojo;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

public class HiddenFavorite implements Favorite {

    @Override
    public void setBaseName(String baseName) {

    }

    @Override
    public boolean hasSeparator() {
        return false;
    }

    @Override
    public boolean hasTimeConflict() {
        return false;
    }

    @Override
    public FavoriteStatus updateFavoriteStatus() {
        return getStatus();
    }

    @Override
    public Drawable getIcon() {
        // Callers get null, not a drawable.
        return null;
    }

    @Override
    public FavoriteStatus getStatus() {
        return FavoriteStatus.HIDDEN;
    }

    @Override
    public void onFavouriteStatusChanged(FavoriteStatusChange change, FavoriteView favoriteView) {

    }

    @Override
    public void setObserver(FavoriteObserver observer) {

    }

    @Override
    public DataObject getDataObject() {
        return null;
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView view) {
        // Returns a new, non-null listener on each call; its click does nothing.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

}
