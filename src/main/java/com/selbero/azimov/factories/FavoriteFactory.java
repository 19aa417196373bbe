package com.selbero.azimov.factories;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.pojo.HiddenFavorite;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.voting.VotingConfiguration;
import com.selbero.azimov.voting.VotingFavorite;

/**
 * Makes the favorite of an object: none (hidden) when no favorites tab lists its type, a vote
 * when voting is on for its details type, else a ranking favorite.
 */
public class FavoriteFactory {

    /**
     * @return the favorite of the object
     */
    public Favorite getFavorite(DataObject dataObject) {
        // Checked first: a type that no favorites tab lists gets no favorite, even when voting is
        // enabled for it.
        if (!FavConfig.getInstance().isTypeFavoritable(dataObject.getShortType())) {
            return new HiddenFavorite();
        }
        VotingConfiguration voting = new VotingConfiguration();
        // Voting applies only to objects whose details display type equals the configured one;
        // every other favoritable object gets a ranking favorite.
        if (voting.isVotingEnabled() && voting.getVotingDetailsDisplayType().equals(dataObject.getDetailsDisplayType())) {
            return new VotingFavorite(dataObject, voting.getVotingDetailsDisplayType(),
                    Settings.getString("SEMANTICS_VOTING_LIMIT_MESSAGE", R.string.error_voting_limit));
        }
        return new RankingFavorite(dataObject);
    }
}
