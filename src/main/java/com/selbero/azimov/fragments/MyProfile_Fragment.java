/*
 * Shows the logged-in user's picture, name and subtitle above a grid of ProfileTile items.
 * showProfile fills these views and the login button's label from AttendeeApi's profile, or shows
 * a not-signed-in state when there is no profile. It runs when the view is created and on each
 * OnAttendeeLogin event, heard through the bus registration made in onCreate. The button and every
 * tile that needs a login call the same AttendeeApi login. When someone is already logged in, the
 * button logs out through DialogController instead.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.factories.ProfileTileFactory;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;

import java.util.List;

/**
 * The profile screen: the picture, name and company of the logged-in user, a login or logout
 * button and the tiles of {@link ProfileTileFactory}. A tile that needs a login asks for one.
 */
public class MyProfile_Fragment extends AzimovFragmentImpl {

    private ImageView mPicture;
    private TextView mName;
    private TextView mSubtitle;
    private Button mLoginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so onAttendeeLogin must check for a view.
        registerForBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        mPicture = (ImageView) view.findViewById(R.id.my_profile_picture);
        mName = (TextView) view.findViewById(R.id.my_profile_name);
        mSubtitle = (TextView) view.findViewById(R.id.my_profile_subtitle);
        mLoginButton = (Button) view.findViewById(R.id.my_profile_login_btn);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read at click time, not inferred from the button's label.
                if (AttendeeApi.getInstance().isLoggedIn(getActivity())) {
                    DialogController.showLogoutDialog();
                } else {
                    AttendeeApi.getInstance().login(getActivity(), null);
                }
            }
        });

        // Final so that grid positions in the click listener index into the same list the adapter
        // shows.
        final List<ProfileTile> tiles = ProfileTileFactory.getTiles();
        GridView grid = (GridView) view.findViewById(R.id.my_profile_tiles);
        grid.setAdapter(new TileAdapter(tiles));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ProfileTile tile = tiles.get(position);
                // A tile that needs a login opens the login instead of running; the tile does not
                // run by itself once the login is done.
                if (tile.needsLogin() && !AttendeeApi.getInstance().isLoggedIn(getActivity())) {
                    AttendeeApi.getInstance().login(getActivity(), null);
                } else {
                    tile.onClick(getActivity());
                }
            }
        });
        showProfile();
        return view;
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        // Ignores events that arrive without a view, since the fields then point to no live
        // widgets.
        if (getView() != null) {
            showProfile();
        }
    }

    private void showProfile() {
        Profile profile = AttendeeApi.getInstance().getProfile();
        // Stays null when there is no profile, and null is then passed as the picture URL.
        String pictureUrl = null;
        if (profile != null) {
            mName.setText(profile.getName());
            // The subtitle falls back to the email when it is empty.
            mSubtitle.setText(TextUtils.isEmpty(profile.getSubtitle()) ? profile.getEmail() : profile.getSubtitle());
            mLoginButton.setText(R.string.my_profile_logout);
            // The big picture is used when set, otherwise the normal picture URL.
            pictureUrl = TextUtils.isEmpty(profile.getPictureBigUrl()) ? profile.getPictureUrl() : profile.getPictureBigUrl();
        } else {
            mName.setText(R.string.my_profile_nav_tab_not_signed_in);
            mSubtitle.setText("");
            mLoginButton.setText(R.string.my_profile_login);
        }
        ImageUtil.PopulateImageView.with(getActivity(), mPicture, pictureUrl)
                .placeholder(R.drawable.profile_placeholder)
                .run();
    }

    /**
     * Shows each tile as its icon over its title.
     */
    private class TileAdapter extends ArrayAdapter<ProfileTile> {

        TileAdapter(List<ProfileTile> tiles) {
            // The row layout is given to ArrayAdapter, but getView below inflates it itself.
            super(getActivity(), R.layout.row_profile_tile, tiles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is offered, so only the title, colour and icon
            // change.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.row_profile_tile, parent, false);
            ProfileTile tile = getItem(position);
            TextView title = (TextView) view.findViewById(R.id.profile_tile_title);
            title.setText(tile.getTitle());
            if (tile.getTitleColor() != null) {
                title.setTextColor(tile.getTitleColor());
            }
            // 0 stands for no resource. An empty icon name, or a name the lookup does not resolve,
            // leaves 0, and the default profile_tile_icon is shown.
            int icon = 0;
            if (!TextUtils.isEmpty(tile.getIconResName())) {
                icon = Reflect.getResourceId(getContext(), "drawable", tile.getIconResName());
            }
            ((ImageView) view.findViewById(R.id.profile_tile_icon))
                    .setImageResource(icon != 0 ? icon : R.drawable.profile_tile_icon);
            return view;
        }
    }
}
