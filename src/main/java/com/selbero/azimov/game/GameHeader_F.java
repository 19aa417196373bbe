/*
 * Fragment for the game header: the attendee's profile picture, a themed background, and either
 * the points and rank panel or a not-logged-in text. Stats are read from GameApi in onCreate,
 * which also starts a refresh. Between onActivityCreated and onDestroyView the fragment is
 * registered on the Otto bus, so login and stats-changed events redraw the header while its view
 * exists.
 */
package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;

/**
 * The game local header
 */
public class GameHeader_F extends Fragment {
    /**
     * The stats currently shown; set in onCreate and replaced by the login and stats-changed
     * events.
     */
    private GameUserGlobalStats mGameUserGlobalStats;

    //-------------------------
    // OTTO
    //-------------------------

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        // Registration spans onActivityCreated to onDestroyView, so a view exists here. Fetching
        // the stats again also starts a request whose result comes back as
        // onGameUserGlobalStatsChanged.
        final View view = getView();
        mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
        initHeader(view);
    }

    @Subscribe
    public void onGameUserGlobalStatsChanged(OnGameUserGlobalStatsChanged event) {
        // Only the stats panel is redrawn, and it is made visible whatever the login state.
        mGameUserGlobalStats = event.getGameUserGlobalStats();
        initHeaderUserGlobalStats(getView());
    }

    //-------------------------
    // LIFECYCLE
    //-------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load the global user stats
        mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Otto reports registration problems with IllegalArgumentException; the error is logged so
        // the fragment keeps working.
        try {
            BusProvider.getInstance().register(this);
        } catch (IllegalArgumentException e) {
            Log.e(this, "BusProvider.register", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view keeps events from reaching a destroyed view.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(this, "BusProvider.unregister", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_header, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
    }

    /**
     * The picture and background are always drawn; only the lower panel depends on the login
     * state.
     */
    private void initHeader(View view) {
        initHeaderProfilePicture(view);
        initHeaderBackground(view);
        if (isLoggedIn()) {
            initHeaderUserGlobalStats(view);
        } else {
            initNotLoggedInText(view);
        }
    }

    private void initHeaderBackground(View view) {
        View headerView = view.findViewById(R.id.game_header);
        Reflect.setViewBackgroundDrawable(headerView, Theme.DrawableBuilder.with(getActivity()).res(R.color.game_header_bgColor).build());
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn(getActivity());
    }

    /**
     * The big picture URL is preferred and the regular one is the fallback. With no profile the
     * URL stays null and is passed on that way, together with the placeholder.
     */
    private void initHeaderProfilePicture(View view) {
        RoundedImageView pictureIV = (RoundedImageView) view.findViewById(R.id.game_header_profile_picture);

        String pictureUrl = null;
        Profile profile = AttendeeApi.getInstance().getProfile();
        if (profile != null) {
            pictureUrl = profile.getPictureBigUrl();
            if (TextUtils.isEmpty(pictureUrl)) {
                pictureUrl = profile.getPictureUrl();
            }
        }

        ImageUtil.PopulateImageView.with(getActivity(), pictureIV, pictureUrl)
                .placeholder(R.drawable.profile_placeholder)
                .run();

        // The border uses the header text colour, so it follows the theme together with the
        // labels.
        pictureIV.setBorderColor(getHeaderTextColor());
    }

    /**
     * Missing values show as a dash, e.g. rank 4 with no total player count reads 4/-.
     */
    private void initHeaderUserGlobalStats(View view) {
        view.findViewById(R.id.game_header_stats).setVisibility(View.VISIBLE);
        view.findViewById(R.id.game_header_not_loggedin).setVisibility(View.GONE);

        final int headerTextColor = getHeaderTextColor();

        TextView myPointsLabelTV = (TextView) view.findViewById(R.id.game_header_stats_my_points_label);
        myPointsLabelTV.setTextColor(headerTextColor);

        TextView myPointsTV = (TextView) view.findViewById(R.id.game_header_stats_my_points_value);
        myPointsTV.setTextColor(headerTextColor);
        Integer points = mGameUserGlobalStats.getPoints();
        String pointsString = (points == null) ? "-" : points.toString();
        myPointsTV.setText(pointsString);

        TextView myRankLabelTV = (TextView) view.findViewById(R.id.game_header_stats_my_rank_label);
        myRankLabelTV.setTextColor(headerTextColor);

        TextView myRankTV = (TextView) view.findViewById(R.id.game_header_stats_my_rank_value);
        myRankTV.setTextColor(headerTextColor);
        Integer rank = mGameUserGlobalStats.getRank();
        final String rankString = (rank == null) ? "-" : rank.toString();
        final Integer totalPlayers = mGameUserGlobalStats.getTotalPlayers();
        final String totalPlayersString = (totalPlayers == null) ? "-" : totalPlayers.toString();
        myRankTV.setText(rankString + "/" + totalPlayersString);

        ImageView rankBgIV = (ImageView) view.findViewById(R.id.game_header_stats_my_rank_bg);
        // The rank background view is optional in the layout. Ranks 1, 2 and 3 get their own
        // drawables, and any other rank up to 10 (zero and below included) gets the top-10 one. A
        // larger rank or null clears the image.
        if (rankBgIV != null) {
            Drawable rankBgDrawable = null;
            if (rank != null && rank == 1) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_first_bg).build();
            } else if (rank != null && rank == 2) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_second_bg).build();
            } else if (rank != null && rank == 3) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_third_bg).build();
            } else if (rank != null && rank <= 10) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_top10_bg).build();
            }
            rankBgIV.setImageDrawable(rankBgDrawable);
        }
    }

    /**
     * Mirrors the visibility switch in initHeaderUserGlobalStats, showing this text and hiding the
     * stats panel.
     */
    private void initNotLoggedInText(View view) {
        TextView notLoggedInTV = (TextView) view.findViewById(R.id.game_header_not_loggedin);
        notLoggedInTV.setVisibility(View.VISIBLE);
        view.findViewById(R.id.game_header_stats).setVisibility(View.GONE);
        notLoggedInTV.setTextColor(getHeaderTextColor());
    }

    /**
     * Resolves the themed header text colour shared by the labels, the values and the picture
     * border.
     */
    private int getHeaderTextColor() {
        return Theme.GetColor.with(getActivity()).res(R.color.game_header_textColor).getColor();
    }
}
