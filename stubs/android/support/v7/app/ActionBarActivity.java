/*
 * Stand-in for appcompat-v7's ActionBarActivity: appcompat-v7 is not served to this build, so this
 * small class gives the app's activities the support action bar, action mode and progress calls
 * they use, built on the framework's own action bar and action mode.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A support-library FragmentActivity whose support action bar and action mode are the framework's.
 */
public class ActionBarActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    /**
     * Gets the action bar of this activity.
     *
     * @return the action bar, or null when the window has none (a theme without an action bar)
     */
    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null && getActionBar() != null) {
            mSupportActionBar = new ActionBar(getActionBar());
        }
        return mSupportActionBar;
    }

    /**
     * Starts an action mode.
     *
     * @param callback the callback that builds and handles the mode
     * @return the started mode, or null if the window started none
     */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        CallbackWrapper wrapper = new CallbackWrapper(callback);
        android.view.ActionMode mode = startActionMode(wrapper);
        return mode == null ? null : wrapper.wrap(mode);
    }

    /**
     * Switches the title bar's progress between indeterminate and determinate.
     *
     * @param indeterminate true for an indeterminate progress
     */
    public void setSupportProgressBarIndeterminate(boolean indeterminate) {
        setProgressBarIndeterminate(indeterminate);
    }

    /**
     * Hands the framework's action mode callbacks on to a support callback, always with the same
     * support ActionMode for the same framework mode.
     */
    private static class CallbackWrapper implements android.view.ActionMode.Callback {

        private final ActionMode.Callback mCallback;
        private android.view.ActionMode mMode;
        private ActionMode mWrapped;

        CallbackWrapper(ActionMode.Callback callback) {
            mCallback = callback;
        }

        ActionMode wrap(android.view.ActionMode mode) {
            if (mWrapped == null || mMode != mode) {
                mMode = mode;
                mWrapped = new ActionMode(mode);
            }
            return mWrapped;
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            return mCallback.onCreateActionMode(wrap(mode), menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return mCallback.onPrepareActionMode(wrap(mode), menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return mCallback.onActionItemClicked(wrap(mode), item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            mCallback.onDestroyActionMode(wrap(mode));
        }
    }
}
