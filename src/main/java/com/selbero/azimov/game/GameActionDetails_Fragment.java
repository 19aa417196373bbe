/*
 * Shows the details of a single game action, found by the key carried in the fragment's navigation
 * arguments, and offers sharing once the action is unlocked. getAction looks the action up through
 * GameApi on first use and caches it, so onViewCreated and onCreateOptionsMenu both work on the
 * same object. onViewCreated fills the picture, points, label, description, count badge and a grid
 * of visible child actions, and tapping a child posts a navigation to that child's details. The
 * share menu builds a plain-text message from a Settings template and routes Twitter and Facebook
 * targets itself.
 */
package com.selbero.azimov.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovShareActionProvider;

import java.util.ArrayList;

public class GameActionDetails_Fragment extends
        Azimov_F {

    /**
     * Filled lazily by getAction; nothing else reads or writes it.
     */
    private GameAction mGameAction;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater
                .inflate(R.layout.fragment_game_action_details, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        GameAction gameAction = getAction();

        ImageView pictureIV =
                (ImageView) view
                        .findViewById(R.id.game_action_details_picture);

        ImageUtil.PopulateImageView
                .with(getActivity(), pictureIV, gameAction.getPictureUrl())
                .placeholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC).run();

        TextView valuePointsTV =
                (TextView) view
                        .findViewById(R.id.game_action_details_value_points);

        Integer pointsValue = gameAction.getPointsValue();

        // A missing, zero or negative points value hides the line entirely.
        if (pointsValue != null && pointsValue > 0) {

            valuePointsTV
                    .setTextColor(Theme.GetColor
                            .with(getActivity())
                            .res(R.color.game_action_details_value_points)
                            .getColor());

            // The value is both the plural quantity and the format argument, so 5 picks the
            // resource's plural form for five and inserts 5 into it.
            valuePointsTV
                    .setText(getActivity()
                            .getResources()
                            .getQuantityString(
                                    R.plurals.game_action_details_value_points,
                                    pointsValue, pointsValue));

        } else {

            valuePointsTV.setVisibility(View.GONE);

        }

        TextView labelTV =
                (TextView) view
                        .findViewById(R.id.game_action_details_label);
        labelTV.setText(gameAction.getLabel());

        TextView descTV =
                (TextView) view
                        .findViewById(R.id.game_action_details_description);
        ViewUtil.setDescriptionText(gameAction.getDescription(), descTV);

        GridView childrenGV =
                (GridView) view
                        .findViewById(R.id.game_action_details_children);

        // Hidden children are filtered out first; the grid is removed both when the JSON had no
        // children and when all of them are hidden.
        ArrayList<GameAction> children = gameAction.getVisibleChildren();

        if (children == null || children.isEmpty()) {

            childrenGV.setVisibility(View.GONE);

        } else {

            childrenGV.setVisibility(View.VISIBLE);

            GameActionAdapter gameActionAdapter = new GameActionAdapter(children);
            childrenGV.setAdapter(gameActionAdapter);

            childrenGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // The cast relies on the adapter returning GameAction items; the child's key
                    // becomes the serial of a "/game_action" Nav, the same field getAction reads
                    // its key from.
                    GameAction gameAction = (GameAction) parent.getItemAtPosition(position);

                    Nav nav = new Nav("/game_action");

                    nav.setSerial(gameAction.getKey());

                    ReplaceInfoUtil.post(nav);

                }
            });

        }

        TextView countBadgeTV = (TextView) view.findViewById(R.id.game_action_details_count_badge);

        // Uses the cached action again; isEmpty covers the null returned for locked actions and
        // for a limit of one.
        String countBadge = getAction().getCountBadge();

        if (!TextUtils.isEmpty(countBadge)) {

            countBadgeTV.setText(countBadge);
            countBadgeTV.setVisibility(View.VISIBLE);
        } else {
            countBadgeTV.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is not invoked for the fragment, so no share item
        // would appear.
        setHasOptionsMenu(true);
    }

    private GameAction getAction() {

        // The lookup runs once per fragment instance; later calls reuse the cached object without
        // querying GameApi again.
        if (mGameAction == null) {

            Nav nav = getNavFromArgs();

            String gameActionKey = nav.getSerial();

            mGameAction = GameApi.getInstance().getGameActionByKey(gameActionKey);

        }

        return mGameAction;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        final GameAction action = getAction();

        // Locked actions get no menu items at all, so nothing can be shared before the action is
        // unlocked.
        if (action.isUnlocked()) {

            inflater.inflate(R.menu.share_menu, menu);

            MenuItem item = menu.findItem(R.id.menu_item_share);

            // Locate MenuItem with ShareActionProvider
            AzimovShareActionProvider shareActionProvider =
                    (AzimovShareActionProvider) MenuItemCompat.getActionProvider(item);

            // Placeholders are replaced literally and a missing template setting yields an empty
            // message; e.g. a template "Got {:label:}!" with label "Gold" becomes "Got Gold!".
            final String message =
                    Settings.getString("SEMANTICS_game_reward_general_share_msg", "")
                            .replace("{:label:}", action.getLabel())
                            .replace("{:INFO_event_name:}", Settings.getString("INFO_event_name"));


            shareActionProvider.setOnShareTargetSelectedListener(
                    new AzimovShareActionProvider.OnShareTargetSelectedListener() {

                        @Override
                        public boolean onShareTargetSelected(
                                AzimovShareActionProvider source,
                                Intent intent) {

                            // Returns true only for the two apps it launches itself: Twitter
                            // receives the prepared share intent unchanged, while Facebook goes
                            // through FacebookApi with label, description, message and picture URL
                            // instead of the intent.
                            boolean isHandled;

                            String packageName =
                                    intent.getComponent().getPackageName();

                            if ("com.twitter.android".equalsIgnoreCase(packageName)) {

                                getActivity().startActivity(intent);

                                isHandled = true;

                            } else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {

                                FacebookApi.getInstance().shareViaFacebook(
                                        getActivity(),
                                        action.getLabel(),
                                        "",
                                        action.getDescription(),
                                        message,
                                        action.getPictureUrl()
                                );

                                isHandled = true;
                            } else {
                                isHandled = false;
                            }

                            return isHandled;
                        }
                    });


            // The default share intent carries the message as plain-text body and the action label
            // as subject.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, action.getLabel());
            sendIntent.setType("text/plain");
            shareActionProvider.setShareIntent(sendIntent);
        }
    }
}
