package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.ViewUtil;

/**
 *
 * Base fragment that all list backed fragments inherit from
 *
 */
public abstract class AzimovList_F extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AzimovFragment {

    /**
     * Default loader id
     */
    protected static final int LOADER_ADAPTER = 0;

    /**
     * Optional properties an extending List fragment can set if the data
     * associated with it is cursor backed
     */
    @Deprecated
    protected Cursor mCursor;

    /**
     * If this is set we can track the page when it is added to the nav stack
     */
    protected String mGAPageUri;

    /**
     * Saved list view state
     */
    private Parcelable mListViewState;

    /**
     * Google analytics settings
     */
    protected boolean mGATrackPage = false;

    /**
     * Boolean to indicate that fragment has been paused
     */
    protected boolean hasPaused = false;

    /**
     * Gets the navigation
     * 
     * @return
     */
    @Override
    public Nav getNav() {
        return getNavFromArgs();
    }

    /**
     * Resume
     */
    @Override
    public void onResume() {
        super.onResume();

        // register
        if (registerBusProviderOnResumeOnPause()) {
            // Registration is mirrored in onPause, so a subclass must return the same value for
            // both calls or the bus keeps a stale subscriber.
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Pause
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stays true once set; nothing here resets it on resume.
        hasPaused = true;
        // unregister
        if (registerBusProviderOnResumeOnPause()) {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Should we register with the bus
     * 
     * @return
     */
    protected boolean registerBusProviderOnResumeOnPause() {
        // Subclasses return true to receive bus events only while resumed.
        return false;
    }

    /**
     * Set up common props for our list views
     * 
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set the default background style
        Reflect.setViewBackgroundDrawable(getView(), Theme.DrawableBuilder.with(getApplicationContext()).res(R.color.default_main_bg).build());

        // configure
        initListView();

        // set up fragment
        onFragmentCreated(savedInstanceState);

        // intialize dataset
        initDataset();

        // Page views are tracked only when a subclass has both set a URI and enabled tracking,
        // before or during onFragmentCreated or initDataset.
        if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
            AnalyticsUtils.getInstance().trackPageView(mGAPageUri);
        }
    }

    /**
     * Grab the navigation from the args
     * 
     * @return
     */
    public Nav getNavFromArgs() {
        // check if we have any args
        Nav nav = null;
        Bundle args = getArguments();
        if (args != null) {
            // test if we have a nav to use
            Uri navUri = args.getParcelable("navigation");
            if (navUri != null) {
                nav = new Nav(navUri);
            }
        }
        return nav;
    }

    /**
     * Gather views from fragment
     * 
     * @param view
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Override point for implementors to get their view
     */
    protected void initView() {
        // implement
    }

    /**
     * Called after the fragment is created
     * 
     * @param savedInstanceState
     */
    public void onFragmentCreated(Bundle savedInstanceState) {
        // implement
    }

    /**
     * Override point for implementors to define how to hook up data set
     */
    protected abstract void initDataset();

    /**
     * Override point for analytics set up
     */
    protected void initGA() {
        // implement
    }

    /**
     * Track an analytics event
     * 
     * @param action
     * @param label
     * @param value
     */
    protected void GATrackEvent(String action, String label, int value) {
        if (!TextUtils.isEmpty(mGAPageUri)) {
            // log
            AnalyticsUtils.getInstance().trackEvent(mGAPageUri, action, label, value);
        }
    }

    /**
     * Override point for specialized styling per fragment type that extends
     * AzimovList_F
     */
    protected void initListView() {
        // helper method for list views
        ViewUtil.applyListStyle(getActivity(), getListView());
    }

    /**
     * Nothing by default
     * 
     * @return
     */
    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    /**
     * Nothing by default
     * 
     * @return
     */
    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Title of the navigation
     * 
     * @return
     */
    @Override
    public CharSequence getTitle() {
        Nav nav = getNavFromArgs();
        // Throws NullPointerException when the fragment was created without a "navigation"
        // argument.
        return nav.getTitle();
    }

    /**
     * Applicaiton context
     * 
     * @return
     */
    @Override
    public Context getApplicationContext() {
        // Falls back to the application-wide context when detached, so this never depends on an
        // attached activity.
        return getActivity() != null ? getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext();
    }

    /**
     * All fragments extending this base class should assume they are
     * independent
     * 
     * @return
     */
    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    /**
     * Create our loader
     * 
     * @param id
     * @param bundle
     * @return
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // subclasses should implement this if need be
        return null;
    }

    /**
     * Restore the list view state if applicable
     * 
     * @param cursorLoader
     * @param cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // restore the state if we have been asked to
        restoreListViewState();
    }

    /**
     * Restore the state of the listview if we have been asked to. This can
     * be called post loader restart
     */
    protected void restoreListViewState() {
        // restore the state of the listview
        if (mListViewState != null && getView() != null && getListView() != null) {
            // State saved in onDestroyView is reapplied after the loader delivers data, so the
            // scroll position matches rows that now exist.
            getListView().onRestoreInstanceState(mListViewState);
        }
    }

    /**
     * Cursor is now reseet so clean up
     * 
     * @param cursorLoader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // reset
    }

    /**
     * Proxy for cleanup
     */
    @Override
    public void onDestroyView() {
        // save the state of the listview
        mListViewState = getListView().onSaveInstanceState();

        // The state is saved before the adapter is cleared; clearing first would save an empty
        // list's position.
        ListAdapter listAdapter = getListAdapter();
        if (listAdapter instanceof MergeAdapter) {
            MergeAdapter mergeAdapter = (MergeAdapter) listAdapter;
            // check if other adapters are row adapters
            for (int i = 0; i < mergeAdapter.getCount(); i++) {
                ListAdapter adapter = mergeAdapter.getAdapter(i);
                if (adapter instanceof RowAdapter) {
                    // this will clear itself up
                    RowAdapter rowAdapter = (RowAdapter) adapter;
                    rowAdapter.clearImageViews();
                    break;
                }
            }
        }
        // Detaching the adapter before super lets the list view release its rows while the view
        // still exists.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
