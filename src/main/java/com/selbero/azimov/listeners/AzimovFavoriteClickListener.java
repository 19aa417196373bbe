package com.selbero.azimov.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FavoriteView;

import java.util.Arrays;

/**
 * Favorite click handler that, after toggling, may sync, ask a logged-out user to log in, or ask
 * for an app rating.
 */
public class AzimovFavoriteClickListener extends BaseFavoriteClickListener {

    private static final String TIMES_TAPPED = "times_tapped";
    private static final String RATING_PROMPT_TIMES = "rating_prompt_times";

    /**
     * Ctor
     *
     * @param favorite  the <code>Favorite</code> that the listener belongs to
     * @param activity
     * @param favoriteView
     */
    public AzimovFavoriteClickListener(final Favorite favorite, final FragmentActivity activity, final FavoriteView favoriteView) {
        super(favorite, activity, favoriteView);
    }


    @Override
    protected void runOnClick(final View v) {

        // update favorite status
        FavoriteStatus newStatus = mFavorite.updateFavoriteStatus();

        // favorited
        boolean isFavorite = newStatus.equals(FavoriteStatus.FAVORITED);

        // a session that needs a registration is (un)registered with its favorite
        if (mFavorite.getDataObject() instanceof Event) {
            RegistrationSession.onFavoriteChanged(mActivity, (Event) mFavorite.getDataObject(), isFavorite);
        }

        // if we have auto syncing we can sync in the background
        if(AttendeeApi.getInstance().isLoggedIn(mActivity) &&
           FavoriteSyncApi.getInstance().isAutoSyncOnFavoriteEnabled()) {
            // Sync runs on every toggle, unfavorites included, when logged in and auto sync is
            // enabled.
            FavoriteSyncApi.getInstance().syncFavorites(mActivity, null);
        }

        // newly favorited
        if (isFavorite) {

            // do we show the prompt
            boolean showingLogin = false;

            // increase the number of times tapped
            int timesTapped = Prefs.getInstance().get(TIMES_TAPPED, 0);
            // The count grows only on favoriting and persists across launches.
            timesTapped += 1;
            Prefs.getInstance().put(TIMES_TAPPED, timesTapped);

            // get number of times to prompt
            int showPromptInterval = Settings.getInt("CONFIG_login_prompt_attempts", 0);

            // ask the user to log in
            if (!AttendeeApi.getInstance().isLoggedIn(mActivity) &&
                    showPromptInterval > 0 &&
                    FavoriteSyncApi.getInstance().isEnabled() &&
                    (timesTapped == 1 || timesTapped % showPromptInterval == 0)) {


                LayoutInflater inflater = LayoutInflater.from(mActivity);
                final View view = inflater.inflate(R.layout.dialog_favorite_login, null);

                // get title
                TextView title = (TextView) view.findViewById(R.id.title);

                title.setText(Settings.getString("SEMANTICS_login_prompt_title", R.string.dialog_fav_login_msg));

                // get the subtitle
                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                subtitle.setText(Settings.getString("SEMANTICS_login_prompt_subtitle", R.string.dialog_msg_features));

                showingLogin = true;

                // notify the user to login to get features
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.dialog_fav_title)
                        .setView(view)
                        .setPositiveButton(R.string.dialog_fav_btn_login, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AttendeeApi.getInstance().login(mActivity, null);
                            }
                        })
                        .setNegativeButton(R.string.dialog_not_now, null).create().show();
            }

            // ask to rate the app if we haven't shown the login prompt
            if(!showingLogin) {
                initAppRatingPrompt(timesTapped, mActivity);
            }

            // report analytics
            reportToAnalytics();
        }
    }

    /**
     * track the data object as an event
     */
    private void reportToAnalytics() {
        if (mFavorite.getDataObject() != null) {
            String definition = mFavorite.getDataObject().name();
            Analytics.getInstance().trackEvent("", "Set Favorite", definition);
        }
    }

    /**
     * Initialize the rating prompt dialog. Decides the correct times to prompt
     * the user based on settings.
     *
     * @param timesTapped The amount of times the user clicked a favorite
     * @param context     the context used to manage the dialog fragment
     */
    private static void initAppRatingPrompt(int timesTapped, Activity context) {
        // get the number of times between prompts
        int showRatingPrompt = Settings.getInt("CONFIG_rating_prompt_attempts", 3);

        //Find a timestamp when we already prompted. We save a comma separated list in a string
        String promptArrayString = Prefs.getInstance().get(RATING_PROMPT_TIMES, "");
        String[] ratingPromptTimes;

        if (TextUtils.isEmpty(promptArrayString)) {
            ratingPromptTimes = new String[0];
        } else {
            // Past prompt times are stored as one string of epoch milliseconds; empty means never
            // prompted.
            ratingPromptTimes = promptArrayString.split(",");
        }

        int numOfTimeToPrompt = Settings.getInt("CONFIG_number_of_times_to_prompt_from_favoriting", 1);

        // only prompt if we haven't prompted X times already
        if (ratingPromptTimes.length < numOfTimeToPrompt) {
            boolean prompt = true;

            // check if there's a time in the last 24 hours that we prompted
            long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000;

            for (String stringTime : ratingPromptTimes) {
                // saved entries are separated by ", " so they may carry a leading space
                long time = TextUtils.isEmpty(stringTime) ? 0 : Long.parseLong(stringTime.trim());

                if (time > dayAgo) {
                    prompt = false;
                }
            }

            // check if enough times to prompt
            if (timesTapped < showRatingPrompt * (ratingPromptTimes.length + 1)) {
                prompt = false;
            }

            // check if it has been tapped
            if (timesTapped == 0) {
                prompt = false;
            }

            // show the prompt
            if (prompt) {
                DialogFragment ratingDialog = Util.getRatingDialog(context);
                // The time is recorded only if the dialog was actually shown.
                if (ratingDialog != null && context instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) context;
                    ratingDialog.show(fragmentActivity.getSupportFragmentManager(), "rating");
                    String[] stringArray = {"" + System.currentTimeMillis()};
                    String ratingPromptSave = Arrays.toString(ArrayUtil.combineStringArrays(ratingPromptTimes, stringArray));
                    // Arrays.toString gives "[a, b]"; the brackets are stripped so the stored
                    // value reads "a, b", which is why entries are trimmed when read back.
                    ratingPromptSave = ratingPromptSave.substring(1, ratingPromptSave.length() - 1);
                    Prefs.getInstance().put(RATING_PROMPT_TIMES, ratingPromptSave);
                }
            }
        }
    }
}
