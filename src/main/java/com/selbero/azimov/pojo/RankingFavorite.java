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

    /**
     * The rank of this favorite, as the enum constant's rank is shared by every favorite. Set from
     * the base constructor, so it has no initializer.
     */
    private int mRank;

    public RankingFavorite(DataObject dataObject) {
        super(dataObject);
    }

    @Override
    public void onFavouriteStatusChanged(FavoriteStatusChange event, FavoriteView favoriteView) {
        // A change made elsewhere brings the new rank as its stored value.
        if (mDataObject.equals(event.mDataObject)) {
            mRank = event.mFavoriteValue;
        }
        super.onFavouriteStatusChanged(event, favoriteView);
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
            // The rank is kept here; the shared enum constant carries it only into the change
            // event posted right after.
            mRank = status;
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
                switch (mRank) {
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
