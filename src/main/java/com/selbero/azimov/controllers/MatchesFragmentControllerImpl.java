/*
 * Shows an attendee's matches in a list. It loads matches from a local cache on a background
 * thread, packs them into MatchRow objects held in a list it shares with a MatchesAdapter, and
 * rebuilds those rows when bus events report a match download, attendee login or database
 * readiness, or a LinkedIn login. A header and an empty view change their text and buttons
 * according to LinkedIn, login, badge and database state. Long-pressing a match view starts an
 * action mode in which taps select views and a delete item removes the selected matches.
 * createHeaderView and createEmptyView have to run before populateData or onMatchesDownload, which
 * use mHeaderView and mEmptyView without null checks.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.MatchesAdapter;
import com.selbero.azimov.factories.MatchViewFactory;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.MatchesController;
import com.selbero.azimov.interfaces.MatchesFragmentController;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.MatchesDownloaded;
import com.selbero.azimov.pojo.MatchRow;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.LinkedInStatus;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.services.MatchesApi;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.MatchView;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MatchesFragmentControllerImpl implements MatchesFragmentController {
    private static final String TAG = MatchesFragmentControllerImpl.class.toString();
    private final Activity mActivity;
    private final Nav mNav;
    private final MatchesAdapter mAdapter;
    /**
     * Both stay null until createHeaderView and createEmptyView assign them.
     */
    private View mHeaderView;
    private EmptyView mEmptyView;

    private View.OnClickListener editTagsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Analytics.getInstance().trackEvent(mNav, "Edit Tags Opened", null);

            Nav nav = new Nav("/tags_selection");
            // Appending "" turns the attendee id into the String that setSerial receives.
            nav.setSerial(AttendeeApi.getInstance()
                .getCurrentAttendeeId(Controller.getContext()) + "");

            ReplaceInfoUtil.post(nav);

        }
    };
    private MatchesApi mMatchesApi;
    /**
     * The adapter holds this same list instance, so rows are rebuilt in place with clear and add.
     * The copy-on-write list lets the UI iterate while another thread rebuilds it.
     */
    private List<MatchRow> mMatchRows;
    private Context mContext;
    private MatchesController mMatchesController;
    private View.OnClickListener linkedInLoginOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinkedIn.getLinkedInFriendsAndProfile(mActivity);
        }
    };

    /**
     * The instance-field listeners passed to the adapter are initialised before this body runs,
     * even though they are declared further down. mMatchesController must exist before
     * loadSavedRecommendations starts its thread.
     */
    public MatchesFragmentControllerImpl(AzimovFragment fragment) {
        mMatchesApi = new MatchesApi();
        mMatchRows = new CopyOnWriteArrayList<>();

        mActivity = fragment.getActivity();
        mNav = fragment.getNav();
        mContext = Controller.getContext();

        mAdapter = new MatchesAdapter(mMatchRows, mOnMatchViewLongPress, mOnMatchClickListener);
        mMatchesController = new MatchesControllerImpl();

        loadSavedRecommendations();

    }

    /**
     * Flips the view's activated flag and toggles its membership in the selection set. Set.add
     * returns false when the view is already there, so a second tap removes it.
     */
    private void setViewActivated(View view) {
        view.setActivated(!view.isActivated());
        MatchView matchView = (MatchView) view;

        boolean weAdded = mSelectedMatchViews.add(matchView);
        if (!weAdded) {
            //then we remove it
            mSelectedMatchViews.remove(matchView);
        }
    }

    private void loadSavedRecommendations() {

        // Reading the cache and packing rows happen off the UI thread; only the adapter
        // notification is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mMatchesController.createMatchesFromLocalCache();
                createMatchRows();

                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @com.squareup.otto.Subscribe
    public void onMatchesDownload(MatchesDownloaded download) {
        if (download.success) {
            mMatchesController.createMatchesFromLocalCache();
            createMatchRows();

            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            NetworkUtil.internetConnectedOrCrouton(mActivity);
        }

        // Runs for both success and failure, so the empty view always switches to STATE_EMPTY once
        // a download result arrives.
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEmptyView.setState(EmptyView.STATE_EMPTY);
            }
        });

    }

    /**
     * Packs matches into rows in iteration order: a match goes into the current row until
     * MatchRow.add refuses it, then that row is stored and a fresh row takes the match. With no
     * matches, one empty row is still added. Synchronized, as the cache-loading thread and the
     * download event can both rebuild the rows at once.
     */
    private synchronized void createMatchRows() {
        // Clearing first stops a rebuild from appending to rows left over from an earlier call.
        mMatchRows.clear();

        Collection<Match> matches = mMatchesController.getMatches();
        MatchViewFactory factory = new MatchViewFactory(mActivity, mNav);

        MatchRow row = new MatchRow(mContext, factory);
        for (Match match : matches) {
            //first we have to add the match row

            boolean added = row.add(match);
            // For instance, if add refused a match once a row held two, five matches would give
            // rows of 2, 2 and 1.
            if (!added) {
                //means we need to make row
                mMatchRows.add(row);
                //and then reset the row
                row = new MatchRow(mContext, factory);
                // The refused match opens the new row; the return value of this add is not
                // checked.
                row.add(match);
            }

        }

        //and then add the remaining row
        mMatchRows.add(row);
    }

    /**
     * Two overloads take different event types, so a database-ready event and a login event each
     * lead to populateData.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeDbReady onAttendeeDbReady) {
        populateData();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
        populateData();
    }

    @Override
    public void populateData() {
        sendRequest();
        mHeaderView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
        updateDefaultEmptyView();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void createHeaderView(ViewGroup headerTabsContainer) {
        // 10 dp is converted to pixels and used as padding on all four sides.
        int pixels = Util.dpToPixel(10);

        // With attachToRoot true, inflate returns headerTabsContainer itself, so mHeaderView and
        // its padding refer to the container rather than the inflated layout.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_matches, headerTabsContainer, true);
        mHeaderView.setPadding(pixels, pixels, pixels, pixels);

        updateHeaderView();

    }

    @com.squareup.otto.Subscribe
    public void onLinkedInLogin(LinkedInStatus status) {
        updateHeaderView();
        sendRequest();
    }

    private void updateHeaderView() {
        // The null check covers a LinkedIn event that arrives before createHeaderView.
        if (mHeaderView != null) {

            String instructions;

            TextView txtEdit = (TextView) mHeaderView.findViewById(R.id.btn_edit);
            TextView txtInstructions = (TextView) mHeaderView.findViewById(R.id.txt_instructions);

            // The login variant reuses btn_edit as a LinkedIn login button. Otherwise the button
            // is hidden and only the instructions show.
            if (showLinkedInHeader()) {
                txtEdit.setOnClickListener(linkedInLoginOnClick);
                txtEdit.setVisibility(View.VISIBLE);
                txtEdit.setText(R.string.login);

                instructions = Settings.getString("SEMANTICS_header_matches_external_login_title", R.string.SEMANTICS_header_matches_external_login_title);
            } else {
                txtEdit.setVisibility(View.GONE);
                instructions = Settings.getString("SEMANTICS_header_matches_instructions", R.string.SEMANTICS_header_matches_instructions);
            }

            txtInstructions.setText(instructions);
        }
    }


    private boolean showLinkedInHeader() {
        // The config flag defaults to false, so the LinkedIn header appears only when it is
        // enabled and the user is not yet logged in.
        return Settings.getBoolean("CONFIG_show_header_matches_linked_in", false) &&
                !LinkedIn.isLoggedIn(mContext);
    }
    @Override
    public EmptyView createEmptyView() {
        mEmptyView = new EmptyView(mContext);

        // updateDefaultEmptyView reads state view 0, so the layout has to be added by
        // createDefaultEmptyView first.
        createDefaultEmptyView();
        updateDefaultEmptyView();

        return mEmptyView;
    }

    @Override
    public void setScrollState(int state) {

        mAdapter.setScrollState(state);

    }


    /**
     * Creates the empty view
     *
     * @return The default empty view for this {@link android.support.v4.app.Fragment}
     */
    protected View createDefaultEmptyView() {
        LayoutInflater layoutInflater = LayoutInflater.from(Controller.getContext());
        // The layout is inflated with no parent and then added to the empty view by hand.
        View view = layoutInflater.inflate(R.layout.empty_matches, null);
        mEmptyView.addView(view);

        mEmptyView.setState(EmptyView.STATE_LOADING);

        return view;
    }

    private void updateDefaultEmptyView() {
        // Branches are checked in priority order: not logged in, badge needing activation,
        // database present (no tags), and otherwise no database, which switches to STATE_LOADING.
        View view = mEmptyView.getStateView(0);
        Button btnLogin = (Button) view.findViewById(R.id.login_btn);
        TextView txtDescription = (TextView) view.findViewById(R.id.txt_description);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_icon);

        if (!AttendeeApi.getInstance()
            .isLoggedIn(mActivity)) {

            btnLogin.setOnClickListener(mNotLoggedInClickListener);
            txtDescription.setText(
                Settings.getString("SEMANTICS_tag_login_title", R.string.no_login_attendee_msg));
        } else if (AttendeeApi.getInstance().needsBadgeActivation(mActivity)) {
            // Only the badge and tags branches set the button text; the login branch keeps the
            // layout's text.
            btnLogin.setOnClickListener(mNoBadgeClickListener);
            btnLogin.setText(R.string.btn_link_badge);
            txtDescription.setText(Settings.getString("SEMANTICS_tag_badge_title", R.string.error_matches_no_badge));
        } else if (AttendeeApi.getInstance().isDBPresent(mActivity.getApplicationContext())) {
            //error no tags
            imageView.setImageResource(R.drawable.networking_tags);
            btnLogin.setOnClickListener(editTagsOnClick);
            btnLogin.setText(R.string.ADD_TAGS);
            txtDescription.setText(Settings.getString("SEMANTICS_description_matches", R.string.description_matches));
        } else {
            //error no database present
            mEmptyView.setState(EmptyView.STATE_LOADING);
        }
    }

    private View.OnClickListener mNotLoggedInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // STATE_LOADING is set before login starts; the login callbacks do nothing, so the bus
            // login event is what refreshes the data.
            mEmptyView.setState(EmptyView.STATE_LOADING);

            // The cast requires the fragment's activity to be a FragmentActivity.
            AttendeeApi.getInstance().login((FragmentActivity) mActivity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onAttendeeActivated(boolean badgeNeedActivation) {
                }

                @Override
                public void onFail() {
                    //do nothing in here
                }

                @Override
                public void onCancel() {
                    //do nothing in here
                }
            });

        }
    };

    /**
     * Nothing is saved or restored; state lives in the fields and the match cache.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle outState) {

    }

    /**
     * Finishing the action mode runs onDestroyActionMode, which deactivates and clears the
     * selected views.
     */
    @Override
    public void onStop() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        // Bus events reach this object only between onResume and onPause.
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPress() {
        // Returning false leaves the back press to the caller.
        return false;
    }

    private void sendRequest() {
        mMatchesApi.getMatches();
    }

    private View.OnClickListener mNoBadgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttendeeApi.getInstance().activateBadge(mActivity, new OnFinishListener() {
                @Override
                public void onFinish(Boolean complete) {
                    // Only Boolean.TRUE refreshes; null or false leaves the screen as it is.
                    if (complete != null && complete) {
                        populateData();
                    }
                }
            });
        }
    };


    /**
     * Holds the match views selected while an action mode is active.
     */
    private Set<MatchView> mSelectedMatchViews = new HashSet<>();
    private ActionMode mActionMode;
    private View.OnLongClickListener mOnMatchViewLongPress = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            // While an action mode exists a long press is not consumed and selects nothing.
            if (mActionMode != null) {
                return false;
            }

            // start actionMode
            mActionMode = ((ActionBarActivity) mActivity).startSupportActionMode(mActionModeCallback);
            setViewActivated(view);

            return true;
        }
    };
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_item_delete) {
                // handle here delete
                List<Match> selectedToDelete = new ArrayList<>();
                for (MatchView matchView : mSelectedMatchViews) {
                    selectedToDelete.add(matchView.getMatch());
                }

                deleteMatches(selectedToDelete);


                // Finishing here runs onDestroyActionMode, which resets mActionMode and the
                // selection.
                mActionMode.finish();

                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;

            // de-activate views and clear list of selected views
            for (MatchView view : mSelectedMatchViews) {
                view.setActivated(false);
            }

            mSelectedMatchViews.clear();
        }
    };

    private View.OnClickListener mOnMatchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // During an action mode a tap toggles selection instead of opening the match.
            if (mActionMode != null) {
                setViewActivated(view);
            } else {
                ((MatchView) view).onClick(view);
            }
        }
    };

    /**
     * Deletion runs on a new thread. Rows are rebuilt and the adapter refreshed on the UI thread
     * only after deleteMatches returns, and createMatchRows is synchronized against other
     * rebuilds.
     */
    public void deleteMatches(final List<Match> selectedMatches) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                mMatchesController.deleteMatches(selectedMatches);

                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createMatchRows();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
