/*
 * Shows the game leaderboard in a plain ListView. onCreate seeds mLeaders from GameApi's
 * leaderboard and registers on the bus; each OnLeaderboardUpdated replaces the list and notifies
 * the adapter. The adapter reads mLeaders on every call, so the list on screen always follows the
 * field. onDestroy unregisters, pairing with the registration in onCreate.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.otto.BusProvider;

import java.util.ArrayList;

/**
 * The leaderboard of the game (/leaderboard): rank, name and points of the leading players, kept
 * up to date from the bus.
 */
public class GameLeaderBoard_F extends Azimov_F {

    /**
     * The adapter has no copy of its own: replacing this field and then calling
     * notifyDataSetChanged is how the rows refresh.
     */
    private ArrayList<GameLeader> mLeaders = new ArrayList<GameLeader>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mLeaders.size();
        }

        @Override
        public GameLeader getItem(int position) {
            return mLeaders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_2lines, parent, false);
            GameLeader leader = getItem(position);
            Integer rank = leader.getRank();
            ((TextView) row.findViewById(R.id.title)).setText((rank == null ? "-" : rank.toString()) + ". " + leader.getName());
            TextView pointsTV = (TextView) row.findViewById(R.id.subtitle);
            // Missing points count as 0. The number both picks the plural form and is formatted
            // into it, so 1 uses the singular entry.
            int points = leader.getPoints() == null ? 0 : leader.getPoints();
            pointsTV.setText(parent.getResources().getQuantityString(R.plurals.game_action_details_value_points, points, points));
            // Set explicitly so the subtitle shows whatever visibility the layout or a recycled
            // row had.
            pointsTV.setVisibility(View.VISIBLE);
            return row;
        }
    };

    @Subscribe
    public void onLeaderboardUpdated(OnLeaderboardUpdated event) {
        mLeaders = event.getLeaderboard();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLeaders = GameApi.getInstance().getLeaderboard();
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        return listView;
    }
}
