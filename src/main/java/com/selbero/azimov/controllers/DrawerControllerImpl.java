/*
 * Builds one left-drawer row per navigation tab and keeps the right drawer locked closed unless
 * the shown screen supplies a drawer fragment for it. The toggle links both drawers to the action
 * bar's home button, so the activity has to pass syncState, configuration changes and option
 * selections on to it. The rows and this object listen on the bus only between onStart and onStop.
 * A bus event that opens a screen closes both drawers.
 */
package com.selbero.azimov.controllers;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.FeedbackList_Activity_Fragment;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DrawerController;
import com.selbero.azimov.interfaces.MenuItemInterface;
import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.pojo.menuitems.FeedbackMenuItem;
import com.selbero.azimov.pojo.menuitems.ProfileMenuItem;
import com.selbero.azimov.pojo.menuitems.StandardMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer on the left, one row per tab of {@link NavigationTabs}, and the drawer on
 * the right that holds the shown screen's own drawer (its filters), if it has one.
 */
public class DrawerControllerImpl implements DrawerController {

    /**
     * Used for invalidating the options menu and for the fragment manager that swaps the right
     * drawer's contents.
     */
    private final DualPanelActivity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final ActionBarDrawerToggle mToggle;
    /**
     * Rows in the same order as the tabs, kept so bus registration, unregistration and refreshes
     * reach every row.
     */
    private final List<MenuItemInterface> mMenuItems = new ArrayList<MenuItemInterface>();

    /**
     * @param activity               the main activity
     * @param selectedMenuItemSerial serial of the tab to show selected, or -1
     * @param scrollPosition         scroll position of the drawer list
     */
    public DrawerControllerImpl(DualPanelActivity activity, long selectedMenuItemSerial, final int scrollPosition) {
        mActivity = activity;
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening or closing a drawer rebuilds the options menu, so the action bar items can
        // follow the drawer state.
        mToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mActivity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mActivity.invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mToggle);
        // The right drawer starts locked closed; only updateRightDrawer unlocks it, when the shown
        // screen has its own drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        // The action bar can be null, for example under a theme without one; then the home button
        // setup is skipped.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        ViewGroup list = (ViewGroup) activity.findViewById(R.id.menu_drawer_list);
        for (NavigationItem tab : NavigationTabs.getInstance(activity).getTabs()) {
            MenuItemInterface item = createMenuItem(tab);
            View row = item.getView();
            // Only the row whose tab serial equals the given serial is selected, so -1 selects
            // none unless a tab carries that serial.
            row.setSelected(tab.getSerial() == selectedMenuItemSerial);
            list.addView(row);
            mMenuItems.add(item);
        }
        final View scrollView = activity.findViewById(R.id.scroll_view);
        // The scroll is posted so it runs after the new rows are laid out; run at once, the view
        // may not yet be tall enough to reach the saved position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollPosition);
            }
        });
    }

    private MenuItemInterface createMenuItem(NavigationItem tab) {
        // isAssignableFrom also matches subclasses of the profile and feedback screens; a null tab
        // class gets a standard row, and the feedback row comes from getInstance instead of a new
        // object.
        Class<?> tabClass = tab.getTabClass();
        if (tabClass != null && MyProfile_Fragment.class.isAssignableFrom(tabClass)) {
            return new ProfileMenuItem(tab);
        } else if (tabClass != null && FeedbackList_Activity_Fragment.class.isAssignableFrom(tabClass)) {
            return FeedbackMenuItem.getInstance(tab);
        }
        return new StandardMenuItem(tab);
    }

    /**
     * Closes the drawers when a screen is opened.
     */
    @Subscribe
    public void onReplaceInfo(ReplaceInfo info) {
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void updateRightDrawer(ReplaceInfo info) {
        Fragment screen = info == null ? null : info.getReplacement();
        // A null info, a screen that is not an AzimovFragment, or one that returns no drawer are
        // all treated as having no right drawer.
        Fragment rightDrawer = screen instanceof AzimovFragment ? ((AzimovFragment) screen).getRightDrawer() : null;
        FragmentManager manager = mActivity.getSupportFragmentManager();
        if (rightDrawer != null) {
            manager.beginTransaction().replace(R.id.right_drawer, rightDrawer).commit();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        } else {
            // Whatever is left in the right drawer holder is removed, so an earlier screen's
            // filters do not stay behind after the drawer is locked.
            Fragment shown = manager.findFragmentById(R.id.right_drawer);
            if (shown != null) {
                manager.beginTransaction().remove(shown).commit();
            }
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
    }

    @Override
    public void syncState() {
        mToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isDrawerOpen(int gravity) {
        return mDrawerLayout.isDrawerOpen(gravity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mToggle.onOptionsItemSelected(item);
    }

    /**
     * Closes an open drawer.
     */
    @Override
    public boolean onBackPress() {
        // Returns true only when it has closed a drawer, which tells the caller that back has been
        // used.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    /**
     * The rows and this listen on the bus while the activity is started.
     */
    @Override
    public void onStart() {
        BusProvider.register(this);
        for (MenuItemInterface item : mMenuItems) {
            item.register();
        }
    }

    @Override
    public void onStop() {
        // Unregisters in the reverse order of onStart: the rows first, then this object.
        for (MenuItemInterface item : mMenuItems) {
            item.unregister();
        }
        BusProvider.unregister(this);
    }

    /**
     * Refreshes the rows when coming back, e.g. after a login.
     */
    @Override
    public void onRestart() {
        for (MenuItemInterface item : mMenuItems) {
            item.refreshView();
        }
    }

    /**
     * Nothing is needed at these lifecycle points, because the constructor does all the setup.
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

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
