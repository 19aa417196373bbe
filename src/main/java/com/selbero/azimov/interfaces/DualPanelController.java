package com.selbero.azimov.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * Places the screens in the master and slave panels.
 */
public interface DualPanelController extends LifeCycleObserver {

    /**
     * @return true when both panels are shown side by side
     */
    boolean isDualMode();

    /**
     * Shows the first screen, or restores the panels after a recreation.
     */
    void updateFromOnCreate(Bundle savedInstanceState);

    /**
     * Sets the drawer told about each screen placed in the master panel.
     */
    void onMasterAttachedListener(DrawerController drawerController);

    /**
     * Hands an activity result on to the master screen.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
