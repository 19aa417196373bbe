package com.selbero.azimov.interfaces;

import android.content.res.Configuration;
import android.view.MenuItem;

import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * The navigation drawer on the left and the screen's own drawer on the right.
 */
public interface DrawerController extends LifeCycleObserver {

    /**
     * Puts the right drawer of the screen of the given navigation in place, or locks it when the
     * screen has none.
     */
    void updateRightDrawer(ReplaceInfo info);

    /**
     * Syncs the drawer indicator with the drawer state.
     */
    void syncState();

    /**
     * Hands a configuration change to the drawer indicator.
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * @return true when the drawer at the given gravity is open
     */
    boolean isDrawerOpen(int gravity);

    /**
     * @return true when the item was handled by the drawer
     */
    boolean onOptionsItemSelected(MenuItem item);
}
