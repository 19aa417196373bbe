/*
 * Shows the game screen: a header child fragment, a pager of game tabs, a floating menu for adding
 * codes, and a bottom bar with rules and leaderboard links. onCreate registers on the event bus
 * and loads the tabs from GameApi, and getNewPagerAdapter wraps those tabs in a
 * GameTabsPagerAdapter. Login events rebuild the tabs, the add menu and the bottom bar, while
 * tab-update events swap the adapter's tabs in place. Scanned and typed codes both go through
 * addCode to GameApi.triggerAction, and its result decides which message is shown and whether the
 * tabs are fetched again.
 */
package com.selbero.azimov.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.zxing.Result;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.AbsTabsPager_F;
import com.selbero.azimov.fragments.BarcodeScannerDialogFragment;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Game_Fragment extends AbsTabsPager_F {

    private GameTabsPagerAdapter mGameTabsPagerAdapter;
    private ArrayList<GameTab> mTabs;

    private FloatingActionsMenu mAddMenuFab;
    private BarcodeScannerDialogFragment mScannerDialogFragment;

    @Subscribe
    public void onAttendeeLogin(final AttendeeApi.OnAttendeeLogin event) {
        View v = getView();
        // mTabs is reloaded before initTabs runs, so an adapter built from getNewPagerAdapter
        // after login sees the tabs for the current login state.
        mTabs = GameApi.getInstance().getTabs();

        initTabs(v);
        initAdd(v);
        // The bottom bar is emptied and built again for the new login state.
        initBottomBar(v);
    }

    @Subscribe
    public void onGameTabsUpdated(final OnGameTabsUpdated event) {
        final ArrayList<GameTab> gameTabs = event.getGameTabs();
        // Relies on getNewPagerAdapter having already run, since that is the only place
        // mGameTabsPagerAdapter is assigned.
        mGameTabsPagerAdapter.setTabs(gameTabs);
        // The tab strip is only useful with more than one tab, for example 1 tab gives GONE and 2
        // tabs give VISIBLE.
        mSlidingTabs.setVisibility(gameTabs.size() > 1 ? View.VISIBLE : View.GONE);
        mSlidingTabs.notifyDataSetChanged();
        mGameTabsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GameHeader_F header = new GameHeader_F();
        // Using replace rather than add keeps a single header in the container even if the view is
        // created again.
        getChildFragmentManager().beginTransaction().replace(R.id.game_header, header).commit();

        // These two steps run again in onAttendeeLogin, so both must be safe to repeat on the same
        // view.
        initAdd(view);
        initBottomBar(view);
    }

    private void initBottomBar(View view) {
        ViewGroup linBottomBar = (ViewGroup) view.findViewById(R.id.lin_bottom_bar);

        // reset the bottom bar
        linBottomBar.removeAllViews();
        // When logged out, the bar stays empty as well as hidden, because the views were removed
        // above.
        if (!isLoggedIn()) {
           linBottomBar.setVisibility(View.GONE);
        } else {
            linBottomBar.setVisibility(View.VISIBLE);
            BottomBarUtil.styleBottomBar(linBottomBar);

            // rules
            if (Settings.getBoolean("CONFIG_actions_enable_rules", true)) {
                new BarItem.BarItemBuilder(getString(R.string.game_rules),null)
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tap only posts a Nav with the rules path, so this fragment
                                // does not navigate by itself.
                                ReplaceInfoUtil.post(new Nav("/game_rules"));
                            }
                        })
                        .addToBar(linBottomBar)
                        .build();
            }

            // leaderboard
            if (Settings.getBoolean("CONFIG_actions_enable_leaderboard", true)) {
                new BarItem.BarItemBuilder(getString(R.string.game_leaderboard),null)
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ReplaceInfoUtil.post(new Nav("/leaderboard"));
                            }
                        })
                        .addToBar(linBottomBar)
                        .build();
            }
        }
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn(getActivity());
    }

    private void initAdd(View v) {

        final FloatingActionsMenu addMenuFab = (FloatingActionsMenu) v.findViewById(R.id.game_add_menu_btn);
        // Only the menu's visibility depends on login; the click listeners below are attached in
        // either case.
        addMenuFab.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);

        FloatingActionButton addScanFab = (FloatingActionButton) v.findViewById(R.id.game_add_scan_btn);
        addScanFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMenuFab.collapse();

                // ask to scan code
                String message = getString(R.string.game_add_scan_message);
                // The dialog is kept in a field so onScanResult can dismiss it once a code arrives
                // over the bus.
                mScannerDialogFragment = BarcodeScannerDialogFragment.newInstance(null, message);
                mScannerDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        final FloatingActionButton addManualFab = (FloatingActionButton) v.findViewById(R.id.game_add_manual_btn);
        addManualFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMenuFab.collapse();

                // ask to enter the code manually
                final EditText codeET = new EditText(getActivity());
                codeET.setHint(R.string.game_add_manual_hint);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.game_add_manual_title)
                        .setView(codeET)
                        .setPositiveButton(R.string.game_add_manual_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed text is passed on as is, including an empty string;
                                // nothing trims or rejects it here.
                                String code = codeET.getText().toString();
                                addCode(code);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });

    }

    private void addCode(final String code) {

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("code", code);

        // When offline, an alert is shown, but the action below is still triggered.
        if (!NetworkUtil.isInternetConnected(getApplicationContext())) {
            ViewUtil.displayAlertMsgOnUI(getActivity(),
                    Settings.getString(
                            "SEMANTICS_game_action_scanner_offline_alert_message", R.string.game_add_offline));

        }
        GameApi.getInstance().triggerAction(GameActionType.CODE, data, new OnFinishResultListener<String>() {
            @Override
            public void onFinish(Boolean result, String message) {
                // result is a Boolean that may be null, so only an explicit true counts as success
                // and causes getTabs to be called again.
                if (result != null && result) {
                    GameApi.getInstance().getTabs();
                }

                // A message is shown as info on success and as an alert otherwise, including a
                // null result. With no message, only an explicit false shows the generic alert, so
                // a null result with no message shows nothing.
                if (!TextUtils.isEmpty(message)) {
                    if (result != null && result) {
                        ViewUtil.displayInfoMsgOnUI(getActivity(), message);
                    } else {
                        ViewUtil.displayAlertMsgOnUI(getActivity(), message);

                    }
                } else {
                    if (result != null && !result) {
                        ViewUtil.displayGenericAlertMsgOnUI(getActivity());
                    }
                }
            }
        });
    }

    @Subscribe
    public void onScanResult(Result result) {
        addCode(result.getText());

        if (mScannerDialogFragment != null && mScannerDialogFragment.isVisible()) {
            mScannerDialogFragment.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets the @Subscribe methods receive login, tab-update and scan
        // events.
        registerForBus();

        mTabs = GameApi.getInstance().getTabs();
    }


    @Override
    protected PagerAdapter getNewPagerAdapter() {
        // The adapter is kept in a field so onGameTabsUpdated can replace its tabs without
        // building a new adapter.
        mGameTabsPagerAdapter = new GameTabsPagerAdapter(getChildFragmentManager(), mTabs);
        return mGameTabsPagerAdapter;
    }


    public static Game_Fragment newInstance() {
        return new Game_Fragment();
    }
}
