/*
 * Hosts the event category list on a screen, either as one list fragment or, when top filters are
 * enabled and exist, as a pager with one category list per top filter. onViewCreated picks the
 * mode and adds the child fragment only on a fresh start. The pager's getArgs then builds each
 * page's navigation bundle by setting that page's top filter and, if a setting is on, swapping the
 * category for the same-named one under that filter. getContentFragment decides the list fragment
 * class for both modes, and getFragment reuses it.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;

public class EventCategoryList_Activity_Fragment extends AbsCategoryList_Activity_Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the saved-state check, so a recreated screen still knows which mode it is in.
        mUseTopFilters = Settings.getBoolean("CONFIG_enable_event_category_top_filter", false)
                && !TopFilter.isEmpty();
        // A recreated screen gets its children back from the saved state.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Nav nav = getNavFromArgs();
        Bundle args = getFragmentArgsBundle();
        if (mUseTopFilters) {
            // The nav's top filter serial becomes a tab position so the pager opens on that
            // filter. All filter names are joined with commas, e.g. {"A","B"} gives "A,B", and the
            // nav is stored back under "navigation" for the pager.
            TabsPager_F tabsPager_f = new TopFiltersPager_F();
            int topFilter = nav.getTopFilter();
            int position = TopFilter_F.getPositionFromSerial(topFilter);
            nav.setSelectedTab(position);
            String[] topFilterNames = TopFilter.getTopFilterNames(getApplicationContext(), true);
            nav.setFilters(TextUtils.join(",", topFilterNames));
            args.putParcelable("navigation", nav.toUri());
            tabsPager_f.setArguments(args);
            ft.add(R.id.layout,
                    tabsPager_f);
        } else {
            // Without top filters, one content fragment gets the screen's args directly.
            Fragment eventCategoryList_f = getContentFragment();
            eventCategoryList_f.setArguments(args);
            ft.add(R.id.layout, eventCategoryList_f);
            if (mUseTopFilters)
                ft.add(R.id.layout_topbar1, new TopFilter_F());
        }
        ft.commit();
    }

    @Override
    public Fragment getFragment() {
        // Builds a new content fragment on each call, each with the screen's arguments.
        Fragment fragment = getContentFragment();
        fragment.setArguments(getFragmentArgsBundle());
        return fragment;
    }

    @Override
    protected String getTableName() {
        return "event_category";
    }
    @Override
    protected Class getCategoryListClass() {
        return EventCategoryList_Fragment.class;
    }

    @Override
    protected Class getListClass() {
        return EventList_Activity_Fragment.class;
    }
    
    /**
     * The class named by the setting wins, and EventCategoryList_F is the fallback. The method is
     * static so the pager can build its pages with it.
     */
    public static Fragment getContentFragment() {
        return Util.getFragmentFromString(Settings.getString("class_fragment_event_category_list"),
                EventCategoryList_F.class);
    }

    public static class TopFiltersPager_F extends AbsTopFiltersPager_F {

        @Override
        protected Fragment getNewFragment() {
            return EventCategoryList_Activity_Fragment.getContentFragment();
        }

        @Override
        protected Bundle getArgs(int position) {
            Nav nav = getNavFromArgs();
            String serial = nav.getCategory();
            if (!TextUtils.isEmpty(serial)) {
                // Long.parseLong throws on a non-numeric category. A negative serial such as -1
                // leaves the nav's category as it was.
                long categorySerial = Long.parseLong(serial);
                if (categorySerial > -1) {
                    if (Settings.getBoolean("CONFIG_eventcategory_get_serial_based_on_topfilter", false)) {
                        // Lookup event category based on filter's position
                        String categoryName = Category.getName("event_category", categorySerial);
                        int topFilterSerial = TopFilter_F.getSerialFromPosition(position);
                        Integer newCategorySerial = Database.getDB(getApplicationContext()).getInt(
                                "event_category",
                                "serial",
                                "name=? AND top_filter_ref=?",
                                new String[] { categoryName, String.valueOf(topFilterSerial) }, null, null, null, 0);
                        if (0 != newCategorySerial)
                            categorySerial = newCategorySerial;

                    }
                    nav.setCategory("" + categorySerial);
                }
            }
            // each page lists the categories of its own top filter
            nav.setTopFilter(TopFilter_F.getSerialFromPosition(position));
            Bundle bundle = new Bundle();
            NavUtil.insertNavToBundle(nav, bundle);
            return bundle;
        }
    }

}
