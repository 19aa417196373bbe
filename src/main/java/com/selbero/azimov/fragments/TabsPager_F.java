package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;

/**
 * A screen of pages in a ViewPager (id/pager) under a strip of tabs (id/tabs). The pages come
 * from getPagerAdapter and each tab is labelled with its page title; the strip is hidden when
 * there is only one page. The nav's selected tab is the first page shown.
 */
public abstract class TabsPager_F extends Azimov_F {

    protected ViewPager mPager;
    protected LinearLayout mTabStrip;

    /**
     * @return the adapter of the pages
     */
    protected abstract PagerAdapter getPagerAdapter();

    /**
     * @return the layout of the screen; it holds id/pager and id/tabs
     */
    protected int getLayoutResId() {
        return R.layout.fragment_tabs_pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mTabStrip = (LinearLayout) view.findViewById(R.id.tabs);
        // The adapter must be set before notifyTabsChanged, which reads its count and page titles.
        mPager.setAdapter(getPagerAdapter());
        // This is the pager's single listener; subclasses react through onTabSelected and should
        // not set their own.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabsState(position);
                onTabSelected(position);
            }
        });
        notifyTabsChanged();
        int selected = savedInstanceState == null ? getInitialTab() : mPager.getCurrentItem();
        // ViewPager clamps an index past the last page, so a nav tab of 5 with 3 pages shows the
        // last page.
        mPager.setCurrentItem(selected, false);
        // Setting the page already shown fires no onPageSelected, so the tabs are highlighted here
        // explicitly.
        updateTabsState(mPager.getCurrentItem());
    }

    /**
     * @return the page shown first: the selected tab of the nav
     */
    protected int getInitialTab() {
        Nav nav = getNavFromArgs();
        return nav == null ? 0 : nav.getSelectedTab();
    }

    /**
     * @return the tab names the nav carries as a comma separated filter list
     */
    protected String[] getTabNames() {
        Nav nav = getNavFromArgs();
        // A null or empty filter list gives no names. split drops trailing empty parts: "a,b,"
        // gives [a, b], while "a,,b" keeps an empty name in the middle.
        if (nav == null || TextUtils.isEmpty(nav.getFilters())) {
            return new String[0];
        }
        return nav.getFilters().split(",");
    }

    /**
     * Called when the user moves to another page
     *
     * @param position the page now shown
     */
    protected void onTabSelected(int position) {
    }

    /**
     * Rebuilds the tabs from the adapter's pages; call it after the pages changed.
     */
    public void notifyTabsChanged() {
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Cleared first so calling this again does not add the tabs twice.
        mTabStrip.removeAllViews();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.tab_item, mTabStrip, false);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls smoothly; onPageSelected then updates the tabs.
                    mPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // The strip is hidden for zero or one page.
        mTabStrip.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        // The tabs are new views, so the current one is highlighted again.
        updateTabsState(mPager.getCurrentItem());
    }

    private void updateTabsState(int selected) {
        // A tab's child index equals its page position.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            ((TextView) tab).setTextColor(Theme.getColor(getActivity(),
                    i == selected ? R.color.tab_selected_textColor : R.color.tab_textColor));
        }
    }
}
