package com.selbero.azimov.voting;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.pojo.BaseFavorite;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;

/**
 * Specific favorite used for voting
 */
public class VotingFavorite extends BaseFavorite {

    /**
     * The static TAG for the class' name
     */
    private static String TAG = VotingFavorite.class.getCanonicalName();

    /**
     * The display types of the details for this component
     */
    private final String mDetailsDisplayType;

    /**
     * The message to display whenever the max limit has been reached
     */
    private final String mMessage;

    /**
     * Constructor
     * @param dataObject	The data object to build THIS
     * @param detailDisplay The display type of the favorite
     * @param message       The message to display
     */
    public VotingFavorite (DataObject dataObject, String detailDisplay, String message) {
        super(dataObject);

        mDetailsDisplayType = detailDisplay;
        mMessage = message;

        // This runs after the base constructor, so "voting" replaces any base name set there.
        setBaseName("voting");
    }

    /**
     * Set the new base name to use for images and strings
     * @param baseName	The new image base name
     */
    @Override
    public void setBaseName(String baseName) {
        // Null or empty names are ignored, which keeps the current base name.
        if(!TextUtils.isEmpty(baseName)) {
            super.setBaseName(baseName);
        }
    }

    /**
     * Get the on click policy for the voting
     *
     * @param activity	Activity object
     * @return OnClickListener associated to the view
     */
    @Override
    public View.OnClickListener getOnClick(final FragmentActivity activity, final FavoriteView favoriteView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Is the voting for this item active?
                long category = -1;

                // Wait until we get the category for this item
                final Cursor cursor = mDataObject.categoriesCursorLoaderForDetails(activity).loadInBackground();
                // If there is no category row, the id stays -1. The loader runs synchronously on
                // the thread handling the click.
                if(cursor.moveToFirst()) {
                    category = cursor.getLong(0);
                }
                cursor.close();

                // isOpen always returns true, so the closed-voting branch below is never taken as
                // written.
                if(isOpen(category)) {
                    // When casting a new vote, refuse it if an item of the same display type and category is already voted for
                    if(mStatus == FavoriteStatus.UNFAVORITED) {
                        // Removing a vote skips this check. Active serials arrive as a CSV such as
                        // "12,40", and each entry must parse as a long.
                        String activeIndexesStr = IndexFavorites.getActiveIndexesSerialCSV();
                        if(!TextUtils.isEmpty(activeIndexesStr)) {
                            for(String indexSerialStr: activeIndexesStr.split(",")) {
                                Index index = new Index(Long.parseLong(indexSerialStr));

                                // Get the first category of this item
                                String firstCategory = mDataObject.categoriesCSV(activity).split(",")[0];

                                // Only first categories are compared. A single match among the
                                // active items blocks the vote and leaves status and sync
                                // untouched.
                                if(index.getDetailsDisplayType().equals(mDetailsDisplayType) && index.categoriesCSV(activity).split(",")[0].equals(firstCategory)) {
                                    ViewUtil.showCroutonAlert(activity, mMessage);

                                    return;
                                }
                            }
                        }
                    }
                    // Reached only when the vote is allowed. While voting is open, removing a vote
                    // always reaches here.
                    updateFavoriteStatus();

                    // Sync with the API if auto sync is enabled
                    if(AttendeeApi.getInstance().isLoggedIn(activity) && FavoriteSyncApi.getInstance().isAutoSyncOnFavoriteEnabled()) {
                        // Syncing happens only for a logged-in user with auto sync enabled, and
                        // only after the local status has changed.
                        FavoriteSyncApi.getInstance().syncFavorites(activity, null);
                    }
                } else {
                    // Get the generic voting closed error string
                    String errorMessage = Settings.getString("SEMANTICS_VOTING_CLOSED_MESSAGE", R.string.error_voting_closed);
                    ViewUtil.showCroutonAlert(activity, errorMessage);
                }
            }
        };
    }

    /**
     * Is the voting category open
     *
     * @param category  The id of the category to search for
     * @return	Always true, voting is treated as open for every category
     */
    private boolean isOpen(final long category) {
        return true;
    }

    /**
     * Try and get the most appropriate icon
     * @return	The associated icon
     */
    @Override
    protected int getIconId() {
        int imgId;
        // Any status other than FAVORITED shows the empty star.
        switch(mStatus) {
            case FAVORITED:
                imgId = R.drawable.voting_star_1;
                break;
            case UNFAVORITED:
            default:
                imgId = R.drawable.voting_star_0;
                break;

        }
        return imgId;
    }
}
