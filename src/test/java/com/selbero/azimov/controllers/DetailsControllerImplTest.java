/*
 * Builds a DetailsControllerImpl for sample session 102 through a hand-made DetailsView that gives
 * a live activity, arguments holding the navigation and no loader callbacks, and that records the
 * class of each observer the controller adds. After createSections the test checks that the header
 * is kept out of the section list, that sections whose rows have nothing to show or need a login
 * are left out, and that an unknown id gives an InvalidSection. It then indexes the resulting
 * sections into a DetailsTabControllerImpl after an empty indexing and checks the tab count and a
 * tab name.
 */
package com.selbero.azimov.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.InvalidSection;
import com.selbero.azimov.pojo.sections.NotesSection;
import com.selbero.azimov.pojo.sections.ParticipantsSection;
import com.selbero.azimov.pojo.sections.ShareSection;
import com.selbero.azimov.pojo.sections.TicketsSection;
import com.selbero.azimov.pojo.sections.TwitterSection;
import com.selbero.azimov.util.NavUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * How DetailsControllerImpl builds the sections of a page from the details_display rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsControllerImplTest {

    @Test
    public void theHeaderIsKeptApartAndSectionsWithNothingToShowAreLeftOut() {
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<Object> observers = new ArrayList<Object>();
        final Bundle args = new Bundle();
        Nav nav = new Nav("/event");
        // a session with no ticket page and no hashtag
        nav.setSerial("102");
        // The controller sees which record to show only through these arguments, which
        // getArguments returns.
        NavUtil.insertNavToBundle(nav, args);
        DetailsControllerImpl controller = new DetailsControllerImpl(new DetailsView() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Bundle getArguments() {
                return args;
            }

            @Override
            public LoaderManager.LoaderCallbacks<Cursor> getCallBack() {
                return null;
            }

            @Override
            public void addLifeCycleObserver(LifeCycleObserver observer) {
                // Only each observer's class is kept, which is all the NotesSection assert needs.
                observers.add(observer.getClass());
            }
        });
        controller.createSections();

        assertTrue(controller.getHeaderSection() instanceof HeaderSectionImpl);
        // Section classes are gathered so the asserts can test membership and print the whole list
        // when one fails.
        List<Object> kinds = new ArrayList<Object>();
        for (DetailsSection section : controller.getSections()) {
            kinds.add(section.getClass());
        }
        assertTrue(kinds.toString(), kinds.contains(ShareSection.class));
        assertFalse(kinds.contains(HeaderSectionImpl.class));
        assertFalse(kinds.contains(TicketsSection.class));
        assertFalse(kinds.contains(TwitterSection.class));
        // its row needs a login
        assertFalse(kinds.contains(ParticipantsSection.class));
        // the notes follow the life cycle of the page
        assertTrue(observers.toString(), observers.contains(NotesSection.class));
        // 9999 matches no section, and the lookup is expected to return an InvalidSection object
        // rather than null.
        assertTrue(controller.getSectionById(9999) instanceof InvalidSection);

        // the tabs, indexed again after a first indexing with no sections left them all out
        DetailsTabControllerImpl tabs = new DetailsTabControllerImpl("event");
        tabs.indexSections(new ArrayList<DetailsSection>());
        tabs.indexSections(controller.getSections());
        // A count of 3 after the second call shows that the empty first call left nothing behind.
        assertEquals(3, tabs.getNumberOfTabs());
        // Tab 1 is expected to be People; trim drops any padding around the name.
        assertEquals("People", tabs.getTabName(1).trim());
    }
}
