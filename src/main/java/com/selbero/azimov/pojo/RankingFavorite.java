package com.selbero.azimov.pojo;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.listeners.RankingFavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * A favorite which have ranking degrees
 */
public class RankingFavorite extends BaseFavorite {

    public RankingFavorite(DataObject dataObject) {
        super(dataObject);
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView favoriteView) {
        return new RankingFavoriteClickListener(this, activity, favoriteView);
    }

    @Override
    public FavoriteStatus getFavoriteStatusFromInt(int status) {
        FavoriteStatus newStatus;
        // 0 means unfavorited, 1 up to the configured maximum is a ranked favorite, and anything
        // higher or negative is UNSET.
        if (status == 0) {
            newStatus = FavoriteStatus.UNFAVORITED;
        } else if (status <= getMaxFavoriteDegree()) {
            newStatus = FavoriteStatus.FAVORITED;
            // The rank is set on the shared enum constant, so every FAVORITED status sees the
            // latest rank.
            newStatus.setRank(status);
        } else {
            newStatus = FavoriteStatus.UNSET;
        }

        return newStatus;
    }

    /** Returns the drawable resource identifier for the current favorite status */
    @Override
    protected int getIconId() {
        int id = 0;
        switch (mStatus) {
            // Any status other than FAVORITED, UNSET included, shows the empty icon.
            default:
            case UNFAVORITED:
                id = R.drawable.btn_favorite_0;
                break;

            case FAVORITED:
                switch (mStatus.getRank()) {
                    case 1:
                        id = R.drawable.btn_favorite_1;
                        break;

                    case 2:
                        id = R.drawable.btn_favorite_2;
                        break;

                    case 3:
                        id = R.drawable.btn_favorite_3;
                        break;

                    // Ranks above 3 keep id 0, which is not a drawable resource id.
                    default:
                        break;
                }
                break;

        }
        return id;
    }

    /**
     * @return the max degree of favorite that this dataObject can be take
     */
    public static int getMaxFavoriteDegree() {

        // Falls back to 2 degrees when the setting is absent.
        return Settings.getInt("CONFIG_favorite_degree_max", 2);

    }
}
