/*
 * Stand-in for appcompat-v7's ActionMode: appcompat-v7 is not served to this build, so this class
 * puts the support action mode the app uses over the framework's android.view.ActionMode.
 */
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * A contextual action mode, over a framework action mode.
 */
public class ActionMode {

    private final android.view.ActionMode mMode;

    /**
     * Wraps a framework action mode.
     *
     * @param mode the started framework mode
     */
    public ActionMode(android.view.ActionMode mode) {
        // Unlike appcompat's ActionMode, this has no title, subtitle or invalidate calls.
        mMode = mode;
    }

    /**
     * @return the inflater for the mode's menu
     */
    public MenuInflater getMenuInflater() {
        return mMode.getMenuInflater();
    }

    /**
     * Ends the mode; its callback's onDestroyActionMode is called.
     */
    public void finish() {
        mMode.finish();
    }

    /**
     * Builds and handles an action mode.
     */
    public interface Callback {

        /**
         * Called once when the mode starts, to fill its menu.
         */
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        /**
         * Called when the mode's menu is to be refreshed.
         */
        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        /**
         * Called when an item of the mode's menu is clicked.
         */
        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        /**
         * Called when the mode ends.
         */
        void onDestroyActionMode(ActionMode mode);
    }
}
