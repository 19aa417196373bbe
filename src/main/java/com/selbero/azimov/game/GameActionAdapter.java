/*
 * Adapts a list of game actions to grid cells. getView reuses the recycled cell or inflates
 * cell_game_action, then fills the picture with a generic placeholder, the label and the count
 * badge. A null list gives a count of 0.
 */
package com.selbero.azimov.game;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

/**
 * The cells of a grid of game actions: picture, label and count badge.
 */
public class GameActionAdapter extends BaseAdapter {

    private final ArrayList<GameAction> mActions;

    public GameActionAdapter(ArrayList<GameAction> actions) {
        mActions = actions;
    }

    @Override
    public int getCount() {
        return mActions == null ? 0 : mActions.size();
    }

    @Override
    public GameAction getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still holds the previous action's content, which is why every field is
        // set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_game_action, parent, false);
        GameAction action = getItem(position);

        ImageUtil.PopulateImageView
                .with(parent.getContext(), (ImageView) view.findViewById(R.id.game_action_picture), action.getPictureUrl())
                .placeholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC).run();
        ((TextView) view.findViewById(R.id.game_action_label)).setText(action.getLabel());

        TextView badgeTV = (TextView) view.findViewById(R.id.game_action_count_badge);
        String badge = action.getCountBadge();
        badgeTV.setText(badge);
        // A null or empty badge is hidden so no empty bubble shows; setting visibility both ways
        // also resets recycled cells.
        badgeTV.setVisibility(TextUtils.isEmpty(badge) ? View.GONE : View.VISIBLE);
        return view;
    }
}
