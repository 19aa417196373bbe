package com.selbero.azimov.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DrawerController;
import com.selbero.azimov.interfaces.DualPanelController;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.interfaces.OnBackPressListener;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.ActiveFragmentInfo;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;

/**
 * Shows the screen of each {@link ReplaceInfo} posted on the bus. A screen goes into the master
 * panel; in dual mode a slave screen (or one forced to the detail side) goes into the slave panel
 * next to it. A screen opened from the drawer, or one that resets the stack, clears the back stack;
 * any other screen is pushed on it, and back pops it.
 */
public class DualPanelControllerImpt implements DualPanelController, FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "DualPanelControllerImpt";

    private final DualPanelView mView;
    private final FragmentManager mManager;
    private DrawerController mDrawerController;
    private Nav mActiveNav;

    /**
     * @param view    the activity with the panels
     * @param manager its fragment manager
     */
    public DualPanelControllerImpt(DualPanelView view, FragmentManager manager) {
        mView = view;
        mManager = manager;
        // Registered once here, so onBackStackChanged also runs for every pop made by back.
        mManager.addOnBackStackChangedListener(this);
    }

    @Override
    public boolean isDualMode() {
        // Dual mode needs all three: a helper, a slave holder in the layout, and the is_dual
        // resource set for this configuration.
        return mView.hasHelper() && mView.getActivity().findViewById(Side.right.holder) != null
                && mView.getActivity().getResources().getBoolean(R.bool.is_dual);
    }

    /**
     * On the first creation shows the screen the activity was started with, else the first tab
     * of the drawer; after a recreation takes up the restored screens.
     */
    @Override
    public void updateFromOnCreate(Bundle savedInstanceState) {
        // After a recreation the fragment manager has already restored the screens; showing the
        // start screen again would replace them, so they are only read back.
        if (savedInstanceState == null) {
            ReplaceInfo info = mView.getInfoFromExtras();
            if (info == null) {
                // Without a screen in the extras, the first tab of the drawer is shown.
                info = new ReplaceInfo(NavigationTabs.getInstance(mView.getActivity()).getFirstNav());
            }
            show(info);
        } else {
            onBackStackChanged();
        }
    }

    @Override
    public void onMasterAttachedListener(DrawerController drawerController) {
        mDrawerController = drawerController;
    }

    /**
     * Shows the screen of a posted navigation.
     */
    @Subscribe
    public void onReplaceInfo(ReplaceInfo info) {
        show(info);
    }

    private void show(ReplaceInfo info) {
        Fragment fragment = info.getReplacement();
        if (fragment == null) {
            // A navigation without a screen is logged and otherwise ignored.
            Log.e(TAG, "no screen for " + info.getNav());
            return;
        }
        Nav nav = info.getNav();
        // A slave screen leaves the master, the title, the drawer row and the right drawer as they
        // are.
        if (isDualMode() && isSlave(fragment, nav)) {
            FragmentTransaction transaction = mManager.beginTransaction();
            // The first slave is put in without a back stack entry; each later one is pushed, so
            // back returns to the previous slave.
            if (mView.getFragmentBySide(Side.right) != null) {
                transaction.addToBackStack(null);
            }
            transaction.replace(Side.right.holder, fragment).commit();
            mView.showSlave(true);
            return;
        }
        // A navigation from the drawer (serial 0 or more) or one that resets the stack starts a
        // new root.
        boolean root = info.getMenuItemSerial() >= 0 || (nav != null && nav.resetStack());
        if (root && mManager.getBackStackEntryCount() > 0) {
            // Pops every entry at once, before the new transaction is built, so the new screen
            // lands on an empty stack.
            mManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = mManager.beginTransaction();
        // Any slave is removed whenever the master changes, so no detail of the old master stays
        // beside the new one.
        Fragment slave = mView.getFragmentBySide(Side.right);
        if (slave != null) {
            transaction.remove(slave);
        }
        // The first master is never pushed, so back with an empty stack returns false and leaves
        // the activity.
        if (!root && mView.getFragmentBySide(Side.left) != null) {
            transaction.addToBackStack(null);
        }
        transaction.replace(Side.left.holder, fragment).commit();
        mView.showSlave(false);
        onMasterShown(new ReplaceInfo(nav, fragment));
    }

    private boolean isSlave(Fragment fragment, Nav nav) {
        // forceMaster wins over both forceDetail and a SLAVE placement.
        if (nav != null && nav.forceMaster()) {
            return false;
        }
        return (nav != null && nav.forceDetail()) || (fragment instanceof AzimovFragment
                && ((AzimovFragment) fragment).getFragmentPlacement() == FragmentPlacement.SLAVE);
    }

    /**
     * Titles the activity after the master screen, lights its drawer row and puts its right
     * drawer in place.
     */
    private void onMasterShown(ReplaceInfo info) {
        Fragment fragment = info.getReplacement();
        Nav nav = info.getNav();
        // The title is taken from the screen itself, then the navigation, then the drawer tab of
        // the same class; if all are empty, the title is empty.
        CharSequence title = fragment instanceof AzimovFragment ? ((AzimovFragment) fragment).getTitle() : null;
        if (TextUtils.isEmpty(title) && nav != null) {
            title = nav.getTitle();
        }
        if (TextUtils.isEmpty(title) && nav != null) {
            title = NavigationTabs.getInstance(mView.getActivity()).getTitle(nav.getClassName());
        }
        mView.getActivity().setTitle(title);
        mActiveNav = nav;
        if (nav != null) {
            // Tells the drawer rows which navigation is active so the matching row lights up.
            BusProvider.post(new ActiveFragmentInfo(nav));
        }
        if (mDrawerController != null) {
            mDrawerController.updateRightDrawer(info);
        }
    }

    /**
     * After back popped a screen, or after a recreation, takes up the master screen now shown.
     */
    @Override
    public void onBackStackChanged() {
        Fragment master = mView.getFragmentBySide(Side.left);
        if (master != null) {
            // The navigation is rebuilt from the master's arguments, since a popped or restored
            // screen comes without a ReplaceInfo.
            onMasterShown(new ReplaceInfo(NavUtil.getNavFromArgs(master.getArguments()), master));
        }
        mView.showSlave(isDualMode() && mView.getFragmentBySide(Side.right) != null);
    }

    /**
     * Offers back to the master screen, then pops the back stack.
     */
    @Override
    public boolean onBackPress() {
        Fragment master = mView.getFragmentBySide(Side.left);
        // The master gets the first chance, e.g. to close its own state, before the stack is
        // popped.
        if (master instanceof OnBackPressListener && ((OnBackPressListener) master).onBackPress()) {
            return true;
        }
        if (mManager.getBackStackEntryCount() > 0) {
            // The pop runs later; onBackStackChanged then updates the title, drawer row and slave
            // panel.
            mManager.popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment master = mView.getFragmentBySide(Side.left);
        if (master != null) {
            master.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
    }

    /**
     * Lights the drawer row of the shown screen again; the rows listen from their start on.
     */
    @Override
    public void onResume() {
        if (mActiveNav != null) {
            BusProvider.post(new ActiveFragmentInfo(mActiveNav));
        }
    }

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
    public void onRestart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
