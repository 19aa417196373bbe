package com.selbero.azimov.listeners;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;

/**
 * Click on a favorite icon: refused with a message when the event overlaps a favorite one (see
 * Favorite.hasTimeConflict), else handled by runOnClick.
 */
public abstract class BaseFavoriteClickListener implements View.OnClickListener {

    protected final Favorite mFavorite;
    protected final FragmentActivity mActivity;

    public BaseFavoriteClickListener(Favorite favorite, FragmentActivity activity, FavoriteView favoriteView) {
        mFavorite = favorite;
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // A time conflict ends the click here, so runOnClick is never reached; the alert text is
        // the setting SEMANTICS_favorite_time_conflict, or the app's own string when that is not
        // set.
        if (mFavorite.hasTimeConflict()) {
            ViewUtil.showCroutonAlert(mActivity,
                    Settings.getString("SEMANTICS_favorite_time_conflict", R.string.error_favorite_time_conflict));
            return;
        }
        runOnClick(v);
    }

    /**
     * Handles the click.
     */
    protected abstract void runOnClick(View v);
}
