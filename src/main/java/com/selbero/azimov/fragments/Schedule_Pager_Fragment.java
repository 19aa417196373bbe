/*
 * Builds a tab pager of days. getDays reads the distinct start days of the events from the
 * database, and getNewPagerAdapter turns each into a Schedule_Activity_Fragment page titled with
 * its weekday and date, passing this screen's arguments along. A TopFilter_F is added above the
 * pages when top filters exist, and an AdController runs banner ads for the events page between
 * onResume and onPause.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageSwitcher;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The schedule: one page per day of the event, from the first event's day to the last one's,
 * under the top-filter bar when the event has top filters, over the banner ads of the events page.
 */
public class Schedule_Pager_Fragment extends AbsTabsPager_F {

    /**
     * Set in onViewCreated; onResume and onPause use it, so they rely on the view having been
     * created first.
     */
    private AdController mAdController;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_schedule_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a restore the child fragment manager brings back the TopFilter_F itself, so adding it
        // only on a fresh start keeps a single copy.
        if (savedInstanceState == null && !TopFilter.isEmpty()) {
            getChildFragmentManager().beginTransaction().add(R.id.layout_topbar1, new TopFilter_F()).commit();
        }
        final ImageSwitcher switcher = (ImageSwitcher) view.findViewById(R.id.ad_switcher);
        mAdController = new AdController(AdController.Page.events, switcher, new AdControllerObserver() {
            @Override
            public void onNewAdShown(int heightPx) {
                // the banner slides in with its first picture
                if (switcher.getVisibility() != View.VISIBLE) {
                    // Called only while the switcher is hidden, so it runs when the banner changes
                    // from hidden to shown, not for every new ad.
                    mAdController.showAd(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdController.startAds();
    }

    @Override
    public void onPause() {
        // Ads stop before super.onPause, mirroring onResume, which starts them after
        // super.onResume.
        mAdController.stopAds();
        super.onPause();
    }

    /**
     * @return midnight of each day on which an event starts, in order
     */
    protected List<Date> getDays() {
        List<Date> days = new ArrayList<>();
        // Rows come ordered by time_start, so starts on the same day are adjacent and comparing
        // with the last added day is enough; starts at 09:00 and 14:00 on one date map to the same
        // midnight and give one page.
        Cursor c = Database.getDB(getApplicationContext())
                .query("SELECT time_start FROM event WHERE time_start IS NOT NULL ORDER BY time_start");
        while (c.moveToNext()) {
            Date day = DateUtil.midnight(DateUtil.datetime_from_utc(c.getString(0)));
            if (days.isEmpty() || !day.equals(days.get(days.size() - 1))) {
                days.add(day);
            }
        }
        c.close();
        return days;
    }

    @Override
    protected PagerAdapter getNewPagerAdapter() {
        final List<Date> days = getDays();
        // Uses the device's default locale for day and month names; one formatter serves every
        // page title.
        final SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d");
        // The day list is read once here, so the count and titles stay fixed until a new adapter
        // is made; this adapter keeps only the saved state of pages off screen.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets a copy of this screen's arguments plus KEY_DAY, so every day
                // reads the same nav.
                return Schedule_Activity_Fragment.newInstance(days.get(position).getTime(), getArguments());
            }

            @Override
            public int getCount() {
                return days.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return format.format(days.get(position));
            }
        };
    }
}
