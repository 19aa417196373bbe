package com.selbero.azimov.listeners;

import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.view.FavoriteView;

/**
 * Click on a ranking favorite: each tap moves it to the next rank (see AzimovFavoriteClickListener).
 */
public class RankingFavoriteClickListener extends AzimovFavoriteClickListener {

    /**
     * Adds nothing of its own; every tap is handled exactly as AzimovFavoriteClickListener handles
     * it.
     */
    public RankingFavoriteClickListener(Favorite favorite, FragmentActivity activity, FavoriteView favoriteView) {
        super(favorite, activity, favoriteView);
    }
}
