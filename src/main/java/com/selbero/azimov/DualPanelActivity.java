/*
 * Activity that holds two fragment frames, the master (left) and the slave (right), and hands most
 * of its work to controllers built in onCreate for the panels, drawer, database download, sync,
 * dialogs and alerts. Those controllers also act as lifecycle observers, and they get start,
 * resume, pause and stop in the order they were added. Navigation comes from a "navigation" Uri
 * extra or, when that is absent, from a search, view or main intent, and it is wrapped in a
 * ReplaceInfo. If the app model still needs setting up, the activity passes that navigation on to
 * the Loader and finishes. Between onStart and onStop it is registered on the event bus and counts
 * progress-indicator tokens.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.controllers.AlertControllerImpl;
import com.selbero.azimov.controllers.DBDownloadControllerImpl;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.controllers.DrawerControllerImpl;
import com.selbero.azimov.controllers.DualPanelControllerImpt;
import com.selbero.azimov.controllers.SyncControllerImpl;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.interfaces.AlertController;
import com.selbero.azimov.interfaces.DBDownloadController;
import com.selbero.azimov.interfaces.DrawerController;
import com.selbero.azimov.interfaces.DualPanelController;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.LifeCycleObserver.ViewStates;
import com.selbero.azimov.interfaces.SyncController;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.ActionBarIndicatorToken;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Themer;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a means of dynamically displaying 2 fragments onscreen at once.
 */
@SuppressWarnings ({"PMD.LongVariable",
"PMD.AvoidDuplicateLiterals",
"PMD.MethodArgumentCouldBeFinal",
"PMD.LocalVariableCouldBeFinal"})
public class DualPanelActivity extends ActionBarActivity implements DualPanelView {

    // May be null when the layout has no right holder; showSlave checks for this.
    private View mSlaveView;
    private View mMasterView;
    // Running sum of every indicator token received; the progress spinner shows while it is above
    // zero.
    private long mIndicatorTimeToken = 0;
    private DrawerController mDrawerController;
    private AlertController mAlertController;
    private DBDownloadController mDatabaseController;
    private SyncController mSyncController;
    private DialogController mDialogController;
    private DualPanelController mDualPanelController;
    // Notification order follows insertion order in initControllers.
    private List<LifeCycleObserver> mStateObservers = new ArrayList<LifeCycleObserver>();
    // Intent delivered while the activity is already running; kept until the next onResume and
    // used only once.
    private Intent mNewIntent = null;

    @Override
    protected void onRestart() {
        super.onRestart();
        mDualPanelController.onRestart();
        mDrawerController.onRestart();
    }

    @Override
    public Fragment getFragmentBySide(Side side) {

        Fragment returnMe = null;
        switch (side) {
            case left:

                returnMe = getSupportFragmentManager().findFragmentById(R.id.frame_master);
                break;
            case right:
                returnMe = getSupportFragmentManager().findFragmentById(R.id.frame_slave);
                break;
        }
        return returnMe;
    }

    public boolean isDualPane() {
        return mDualPanelController.isDualMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The theme is set before super.onCreate so the window and every view inflated later use
        // it.
        initTheme();
        super.onCreate(savedInstanceState);
        // Opened straight from a link or a search before the app was set up: the Loader sets it
        // up first and comes back here with the same navigation.
        if (Model.requireInit()) {
            restartFromLoader();
            return;
        }
        // Nothing past this point runs when the activity is redirected to the Loader above.
        setContentView(R.layout.activity_controller);
        initViews();
        themeActivity();
        // Controllers must exist before displayFragments, which calls the dual-panel and drawer
        // controllers.
        initControllers(savedInstanceState);
        displayFragments(savedInstanceState);
        // Runs only when the activity is being recreated from saved state.
        if (savedInstanceState != null)
            runRestoreCode();

    }

    private void restartFromLoader() {
        Intent loader = new Intent(this, Loader.class);
        ReplaceInfo info = getInfoFromExtras();
        if (info != null) {
            // Passes on the navigation the user was heading to, so the Loader can return to it
            // once setup is done.
            loader.putExtra("navigation", info.getNav().toUri());
        }
        startActivity(loader);
        // Finished so that this half-built instance does not stay on the back stack.
        finish();
    }

    private void initViews() {
        // Either lookup can be null if the current layout lacks that holder.
        mSlaveView = findViewById(Side.right.holder);
        mMasterView = findViewById(Side.left.holder);
    }

    private void themeActivity() {
        Themer.theme(this);
    }

    private void runRestoreCode() {
        restoreTitle();
    }

    private void restoreTitle() {
    }

    /**
     * Will set the title with the default custom font
     */
    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title is ignored, and the previous title stays shown.
        if (!TextUtils.isEmpty(title)) {

            // Applies the bold custom font and then colors the whole text with the action bar text
            // color. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end also takes the color.
            SpannableStringBuilder spn = CustomFont.getInstance(getApplicationContext()).applyFont(title,
                    Typeface.BOLD);

            spn.setSpan(new ForegroundColorSpan(Theme.getColor(getApplicationContext(), R.color.actionbar_textColor)),
                    0,
                    title.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            super.setTitle(spn);
        }
    }

    public void setLogo(int resId) {
        getSupportActionBar().setLogo(resId);
    }

    private void displayFragments(Bundle savedInstanceState) {
        // Saved state, or null on a first start, goes to the panel controller to build or restore
        // the panels. The right drawer gets the navigation resolved from the launching intent.
        mDualPanelController.updateFromOnCreate(savedInstanceState);
        mDrawerController.updateRightDrawer(getInfoFromExtras());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent keeps returning the launching intent. The new one
        // is handled in onResume instead.
        mNewIntent = intent;
    }

    private ReplaceInfo handleIntent() {
        ReplaceInfo info = null;
        Intent intent = getIntent();
        String action = intent.getAction();

        // Intents without an action give no navigation.
        if (!TextUtils.isEmpty(action)) {
            info = handleAction(intent, action);
        }

        return info;
    }

    private ReplaceInfo handleAction(Intent intent, String action) {
        ReplaceInfo info = null;
        // Only search, view and main actions produce navigation; any other action returns null.
        switch (action) {
            case Intent.ACTION_SEARCH:

                info = handleSearch(intent);
                break;

            case Intent.ACTION_VIEW:
                info = handleBrowser(intent);
                break;

            case Intent.ACTION_MAIN:

                info = handleMainIntent(intent);
                break;

            default:
                break;
        }
        return info;
    }

    private ReplaceInfo handleMainIntent(final Intent intent) {
        // Wraps the "navigation" Uri extra when it is present and returns null otherwise.
        Uri urlNav = intent.getParcelableExtra("navigation");
        return urlNav == null ? null : new ReplaceInfo(new Nav(urlNav));
    }

    private ReplaceInfo handleBrowser(final Intent intent) {
        ReplaceInfo info = null;
        // The intent's data Uri, such as a link opened from a browser, becomes the Nav target.
        Uri uri = intent.getData();
        Nav nav = new Nav(uri);
        if (nav != null) {
            info = new ReplaceInfo(nav);
        }
        return info;
    }

    private ReplaceInfo handleSearch(final Intent intent) {
        String searchQuery = intent.getStringExtra(SearchManager.QUERY);
        // Every search routes to the "/search" navigation, which carries the query text. The query
        // is null if the SearchManager.QUERY extra is missing.
        Nav nav = new Nav("/search");
        nav.setSearchQuery(searchQuery);
        return new ReplaceInfo(nav);
    }

    private void initTheme() {
        // finds which theme to use
        setTheme(getResources().getBoolean(R.bool.use_dark_theme) ? R.style.Theme_AzimovTheme
                : R.style.Theme_AzimovTheme_Light);

    }

    private void initControllers(Bundle savedInstanceState) {
        mDialogController = new DialogController(getSupportFragmentManager());
        mDualPanelController = new DualPanelControllerImpt(this, getSupportFragmentManager());
        // The drawer restores its selected item and scroll position from the intent extras. The
        // defaults are -1 and 0 when those extras are absent.
        mDrawerController = new DrawerControllerImpl(this, getSelectedMenuItem(), getScrollPosition());
        // The drawer controller is registered to hear when the master fragment attaches, so the
        // drawer has to be created first.
        mDualPanelController.onMasterAttachedListener(mDrawerController);
        mDatabaseController = new DBDownloadControllerImpl(this, savedInstanceState);
        mSyncController = new SyncControllerImpl(this);
        mAlertController = new AlertControllerImpl(this);
        // Registration order sets notification order: panels, drawer, database, dialog, sync,
        // alert.
        addObserver(mDualPanelController);
        addObserver(mDrawerController);
        addObserver(mDatabaseController);
        addObserver(mDialogController);
        addObserver(mSyncController);
        addObserver(mAlertController);
    }

    private long getSelectedMenuItem() {
        return getIntent().getLongExtra("menu_item_serial", -1);
    }

    private int getScrollPosition() {
        return getIntent().getIntExtra("menu_scroll_position", 0);
    }

    private void addObserver(LifeCycleObserver observer) {
        mStateObservers.add(observer);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerController.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerController.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The search item is added unless the CONFIG_enable_search setting is false; true is
        // passed as the default.
        if (Settings.getBoolean("CONFIG_enable_search", true)) {
            addSearchMenuItem(menu);
        }
        return true;
    }

    private void addSearchMenuItem(final Menu menu) {
        // Pointing the searchable info at this activity makes submitted queries come back here as
        // ACTION_SEARCH intents. handleSearch then reads them.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(
                searchItem);
        // Assumes current activity is the searchable activity
        ComponentName cn = new ComponentName(getActivity(), DualPanelActivity.class);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // close the search view after submitting
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first call clears any query text left in the field, and the second
                        // collapses the now-empty field.
                        searchView.setIconified(true);
                        searchView.setIconified(true);
                        MenuItemCompat.collapseActionView(searchItem);
                    }
                });
                // Returning false lets SearchView do its default submit action and launch the
                // search intent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the left drawer is open, the menu is cleared and false is returned so that no
        // action items show.
        boolean drawerOpen = mDrawerController.isDrawerOpen(Gravity.LEFT);

        if (drawerOpen) {
            // should remove option menu item
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu) && !drawerOpen;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnMe = true;

        // The search item opens the system search and swaps its icon. Every other item is offered
        // to the drawer controller first, for example the drawer toggle, and then to the default
        // handling.
        if (item.getItemId() == R.id.action_search) {
            getActivity().onSearchRequested();
            item.setIcon(R.drawable.ic_action_refresh);
        } else {

            returnMe = mDrawerController.onOptionsItemSelected(item);
            if (!returnMe) {
                // If the drawer didn't handle it, call superclass method
                returnMe = super.onOptionsItemSelected(item);
            }
        }

        return returnMe;
    }

    @Override
    public boolean hasHelper() {
        // True when the current layout contains the master frame.
        View helper = findViewById(R.id.frame_master);
        return helper != null;
    }

    @Override
    public void showMaster(boolean value) {
        // Does nothing when the layout has no master holder.
        if (mMasterView != null)
            mMasterView.setVisibility(ViewUtil.getVisibility(value));
    }

    @Override
    public ReplaceInfo getInfoFromExtras() {
        // An explicit "navigation" extra takes priority. Only when it is absent is the intent
        // action checked. Returns null when neither yields a target.
        ReplaceInfo ret = null;
        Uri extraUrl = getIntent().getParcelableExtra("navigation");

        if (extraUrl != null) {
            Nav nav = new Nav(extraUrl);
            ret = new ReplaceInfo(nav);
        } else { // handle from search or from browser
            ret = handleIntent();
        }
        return ret;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showSlave(boolean value) {
        if (mSlaveView != null)
            mSlaveView.setVisibility(ViewUtil.getVisibility(value));
    }

    @Override
    public int getDrawerScrollPosition() {
        // Vertical scroll offset of the drawer's scroll_view, which the layout is expected to
        // contain.
        return findViewById(R.id.scroll_view).getScrollY();
    }

    @Override
    public void switchDB() {
        mDatabaseController.switchToNewDb();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The panel controller writes its state before super saves the rest. On recreation,
        // displayFragments hands the same bundle back to updateFromOnCreate.
        mDualPanelController.onSave(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*************************************************************************
     * Method will be used as part of life cycle
     *
     */
    @Override
    protected void onStop() {
        // Unregistered before the observers stop, so bus events stop arriving once the activity is
        // no longer visible.
        BusProvider.unregister(this);
        notifyStateObservers(null, ViewStates.stop);
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered after super.onStart. From here until onStop, indicator tokens reach
        // onActionBarIndicatorOtto.
        BusProvider.register(this);
        notifyStateObservers(null, ViewStates.start);

    }

    @Override
    protected void onDestroy() {
        // Controller references are dropped so the destroyed activity no longer holds on to them.
        mDualPanelController = null;
        mDrawerController = null;
        mDatabaseController = null;
        mSyncController = null;
        mAlertController = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are resumed before any pending new intent is turned into navigation.
        notifyStateObservers(null, ViewStates.resume);
        Bundle bundle = null;
        if (mNewIntent != null) {
            bundle = mNewIntent.getExtras();
            // Cleared at once, so a later pause and resume does not post the same navigation
            // again.
            mNewIntent = null;
            if (bundle != null) {
                Nav nav = NavUtil.getNavFromArgs(bundle);
                if (nav != null) {
                    // Navigation from the new intent's extras is posted instead of changing the
                    // activity's own intent. Extras that give no Nav are ignored.
                    ReplaceInfoUtil.post(nav);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyStateObservers(null, ViewStates.pause);
    }

    /**
     * Forwards the given lifecycle state to every registered observer.
     */
    private void notifyStateObservers(Bundle savedInstanceState, ViewStates viewState) {
        // Null entries are skipped. savedInstanceState is used only for create and save. In this
        // class it is called only for start, resume, pause and stop, each time with null.
        for (LifeCycleObserver observer : mStateObservers) {
            if (observer != null) {
                switch (viewState) {
                    case create:
                        observer.onCreate(savedInstanceState);
                        break;
                    case resume:
                        observer.onResume();
                        break;
                    case pause:
                        observer.onPause();
                        break;
                    case save:
                        observer.onSave(savedInstanceState);
                        break;
                    case destroy:
                        observer.onDestroy();
                        break;
                    case start:
                        observer.onStart();
                        break;
                    case stop:
                        observer.onStop();
                        break;
                }
            }
        }
    }

    /*************************************************************************
     * Method will give the ability to receive action bar indicator request
     *
     */
    @Subscribe
    public void onActionBarIndicatorOtto(ActionBarIndicatorToken indicator) {

        // Tokens add to a running total. For example, +1, +1 and -1 leave 1, so the spinner stays
        // on; a further -1 brings the total to 0 and hides it.
        mIndicatorTimeToken += indicator.getTimeToken();
        if (mIndicatorTimeToken > 0) {
            setSupportProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        } else {
            setSupportProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);

        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered to the drawer first, then to the panel controller, and it reaches the
        // default handling only when neither consumed it.
        boolean popped = mDrawerController.onBackPress();
        if (!popped)
            popped = mDualPanelController.onBackPress();
        if (!popped)
            super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pass in to master/slave fragment
        mDualPanelController.onActivityResult(requestCode, resultCode, data);

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame_slave);
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void enableTransparentOverlayActionBar() {
        ActionBar ab = getSupportActionBar();
        // Removes the bar's shadow and background and hides the padding view when the layout has
        // one.
        ab.setElevation(0f);
        ab.setBackgroundDrawable(null);
        View view = getActionBarPaddingView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void disableTransparentOverlayActionBar() {
        ActionBar ab = getSupportActionBar();
        // Rebuilds the themed action bar background from actionbar_bg and shows the padding view
        // again.
        Drawable actionBarDrawable = Theme.DrawableBuilder.with(getActivity())
                .res(R.drawable.actionbar_bg).build();
        ab.setBackgroundDrawable(actionBarDrawable);
        View view = getActionBarPaddingView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private View getActionBarPaddingView() {
        return findViewById(R.id.view_padding);
    }

}
