/*
 * Builds a details page in onCreate: the controller creates its sections, the tab controller sorts
 * them into tabs, and each registered LifeCycleObserver gets the fragment's lifecycle calls
 * forwarded in the order it was added. onViewCreated puts the header section's view above the
 * pager and measures the header and tab strip, so each tab view can be built knowing the header
 * height. onActivityCreated starts one loader for each section that has a loader id, and a single
 * shared callbacks object routes each loader back to its section. While resumed, the fragment is
 * registered on the bus.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DetailsControllerImpl;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.pojo.Nav;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The details page of an event, venue, index, attendee, lead or meeting (the object of its Nav).
 * DetailsControllerImpl builds the sections from the object's details_display rows, and
 * DetailsTabControllerImpl sorts them into tabs. The header section sits above the tabs and moves
 * up as the tab under it scrolls. Each section with a loader gets it started here; the loader
 * callbacks go to the section that owns the loader id.
 */
public class DetailsView_Fragment extends TabsPager_F implements DetailsView {

    /**
     * Created in onCreate; almost every other member reads it, so none of them can run before
     * onCreate.
     */
    private DetailsControllerImpl mController;
    private DetailsTabController mTabController;
    /**
     * Observers are called in the order they were added: after the superclass in onStart and
     * onResume, before it in onPause, onStop and onDestroy.
     */
    private final List<LifeCycleObserver> mObservers = new ArrayList<LifeCycleObserver>();

    private View mHeaderLayout;
    /**
     * Set in onViewCreated and used both to build tab views and to cap how far the header moves
     * up.
     */
    private int mHeaderHeight;
    private int mTabsHeight;

    /**
     * The loader id is the routing key: each id started in onActivityCreated comes back here and
     * goes to the section that returned it from getLoaderId.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mCallBack =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return mController.getSectionById(id).onCreateLoader(id, args);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    mController.getSectionById(loader.getId()).onLoadFinished(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    mController.getSectionById(loader.getId()).onLoaderReset(loader);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mController = new DetailsControllerImpl(this);
        // Sections must exist before the tab controller can index them on the next lines.
        mController.createSections();
        mTabController = new DetailsTabControllerImpl(mController.getDetailsType());
        mTabController.indexSections(mController.getSections());
        // Only observers added by this point, for example while the controller created its
        // sections, get onCreate; onRestore is called only when there is saved state.
        for (LifeCycleObserver observer : mObservers) {
            observer.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                observer.onRestore(savedInstanceState);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mHeaderLayout is the part that is measured and moved; the header section's view goes
        // into the holder inside it.
        mHeaderLayout = view.findViewById(R.id.details_header_layout);
        ViewGroup headerHolder = (ViewGroup) view.findViewById(R.id.details_header);
        DetailsSection header = mController.getHeaderSection();
        if (header != null) {
            View headerView = header.createView();
            // A view that already has a parent cannot be added again (addView throws
            // IllegalStateException), so a view kept by the section from an earlier view hierarchy
            // is detached first.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            headerHolder.addView(headerView);
        }
        // the tabs are built before the pager asks for them, so the header height is known
        super.onViewCreated(view, savedInstanceState);
        // The views are measured by hand because they have not been laid out yet at this point.
        mHeaderHeight = measureHeight(mHeaderLayout);
        mTabsHeight = measureHeight(mTabStrip);
        // Every tab view is requested once now with the header height, ahead of the pager's
        // instantiateItem calls.
        for (int i = 0; i < mTabController.getNumberOfTabs(); i++) {
            mTabController.getTabViewFor(i, mHeaderHeight);
        }
    }

    /**
     * Measures at the exact screen width with unbounded height, giving the wrapped height: a
     * header laid out 300 px tall returns 300, while a GONE view returns 0.
     */
    private int measureHeight(View view) {
        if (view.getVisibility() == View.GONE) {
            return 0;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    protected int getInitialTab() {
        // A numeric tab in the Nav is a tab serial mapped to its position; an empty or non-numeric
        // tab opens the first tab.
        String tab = getNavFromArgs().getTab();
        return !TextUtils.isEmpty(tab) && TextUtils.isDigitsOnly(tab)
                ? mTabController.getPositionByTabSerial(Integer.parseInt(tab)) : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (DetailsSection section : mController.getSections()) {
            // A loader id of -1 marks a section without a loader.
            if (section.getLoaderId() != -1) {
                getLoaderManager().initLoader(section.getLoaderId(), null, getCallBack());
            }
        }
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabController.getNumberOfTabs();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The name is trimmed before it is shown in the tab strip.
                return mTabController.getTabName(position).trim();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is added to the pager and also returned as the page key, which
                // isViewFromObject compares by identity.
                View tabView = mTabController.getTabViewFor(position, mHeaderHeight);
                container.addView(tabView);
                return tabView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    @Override
    protected void onTabSelected(int position) {
        mTabController.onTabSelected(position);
        // When the cache has no view for this position, the header returns to its resting place at
        // 0.
        View tabView = mTabController.getTabViewFromCache(position);
        moveHeader(tabView == null ? 0 : tabView.getScrollY());
    }

    /**
     * Moves the header up with the scroll of the tab, until only the tab strip is left.
     *
     * @param event the scroll of the tab
     */
    @Subscribe
    public void onDetailListScroll(OnDetailListScrollEvent event) {
        moveHeader(event.y);
    }

    private void moveHeader(int y) {
        if (mHeaderLayout != null) {
            // The header moves up by the scroll, capped at header height minus tab strip height:
            // with a 400 px header and 100 px strip, y = 250 gives -250 and y = 500 gives -300,
            // leaving the strip visible.
            mHeaderLayout.setTranslationY(-Math.min(y, mHeaderHeight - mTabsHeight));
        }
    }

    /**
     * Reloads the sections when another content database is opened.
     *
     * @param event the bus event
     */
    @Subscribe
    public void onNewDatabaseOpen(Model.OnNewDatabaseOpen event) {
        // Reloading hands the rebuilding to the controller; the tabs and loaders set up earlier
        // stay as they are.
        mController.reloadSections();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The controller adds its items after the superclass has filled the menu.
        mController.createMenu(menu);
    }

    @Override
    public LoaderManager.LoaderCallbacks<Cursor> getCallBack() {
        return mCallBack;
    }

    @Override
    public void addLifeCycleObserver(LifeCycleObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void onStart() {
        super.onStart();
        for (LifeCycleObserver observer : mObservers) {
            observer.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so scroll and database events only reach
        // the fragment while it is resumed.
        BusProvider.getInstance().register(this);
        for (LifeCycleObserver observer : mObservers) {
            observer.onResume();
        }
    }

    @Override
    public void onPause() {
        for (LifeCycleObserver observer : mObservers) {
            observer.onPause();
        }
        // Unregistered only after the observers have paused.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (LifeCycleObserver observer : mObservers) {
            observer.onSave(outState);
        }
    }

    @Override
    public void onStop() {
        for (LifeCycleObserver observer : mObservers) {
            observer.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        for (LifeCycleObserver observer : mObservers) {
            observer.onDestroy();
        }
        // The tab controller is torn down after every observer has had onDestroy.
        mTabController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onBackPress() {
        // The first observer that returns true consumes the back press and later observers are not
        // asked; false leaves it to the caller.
        for (LifeCycleObserver observer : mObservers) {
            if (observer.onBackPress()) {
                return true;
            }
        }
        return false;
    }
}
