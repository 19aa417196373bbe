/*
 * Opens each list screen of the sample event in an activity and checks the texts it shows, the
 * tabs and filters it offers and the navigation a tap posts. The database is opened before each
 * test and closed after it. Screens are shown through open, which idles the main looper for a
 * fixed time, and read through texts, which builds every adapter row. tapRow clicks one of those
 * rows, and the test itself, registered on the bus, collects the posted Nav objects in mPosted in
 * the order of the taps.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The list screens on the sample event: what they list, how they filter and where a tap leads.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private final List<Nav> mPosted = new ArrayList<>();

    @Subscribe
    public void onReplace(ReplaceInfo info) {
        mPosted.add(info.getNav());
    }

    @Before
    public void setUp() {
        Database.getDB(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Database.close();
    }

    /**
     * Shows the screen of the link in an activity and waits for its loaders.
     */
    private Fragment open(Fragment fragment, String link) throws InterruptedException {
        Screens.show(fragment, new Nav(URI.create(link)));
        idle();
        return fragment;
    }

    private static void idle() throws InterruptedException {
        // the loaders run on their own threads
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * @return the visible texts of the view; a list gives the texts of all its rows
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // collect fills the row list too, but it is dropped here; only tapRow keeps it.
        collect(view, texts, new ArrayList<View>());
        return texts;
    }

    private static void collect(View view, List<String> texts, List<View> rows) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // A list is read through its adapter instead of its attached children, so rows out of
        // sight are read as well and none is counted twice.
        if (view instanceof AbsListView) {
            ListAdapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each row is built fresh, with no view to reuse and the list as its parent; it is
                // never attached to the list, so it is kept in rows for tapRow to click.
                View row = adapter.getView(i, null, (ViewGroup) view);
                rows.add(row);
                collect(row, texts, rows);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, rows);
            }
        }
    }

    /**
     * Taps the list row that shows the text.
     */
    static void tapRow(View screen, String text) {
        List<View> rows = new ArrayList<>();
        collect(screen, new ArrayList<String>(), rows);
        // The first row with a text equal to the whole string is clicked and the search ends; a
        // row that holds it only as part of a longer text does not match.
        for (View row : rows) {
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(screen));
    }

    @Test
    public void scheduleListsTheEventsOfTheDayAndFollowsTheTopFilter() throws InterruptedException {
        Fragment schedule = open(new Schedule_Pager_Fragment(), "/schedule");
        // a page for each day with sessions: the warm-up meetup's, then the summit's two
        assertEquals(3, ((ViewPager) schedule.getView().findViewById(R.id.pager)).getAdapter().getCount());
        List<String> first = texts(schedule.getView());
        Screens.assertContains(first, "Thu, Dec 10", "Warm-up Meetup", "All", "Conference", "Expo");
        assertFalse(first.toString(), first.contains("Opening Keynote"));

        // Tapping a day tab moves the pager, and idle gives that page's loader time to fill it
        // before the texts are read.
        tab(schedule, "Wed, Mar 10").performClick();
        idle();
        List<String> day1 = texts(schedule.getView());
        Screens.assertContains(day1, "Thu, Mar 11", "Opening Keynote", "Building Offline Apps",
                "Lunch and Networking", "Expo Tour");
        assertFalse(day1.toString(), day1.contains("Day Two Keynote"));

        // the "Expo" tab of the top-filter bar keeps the events of that top filter
        tab(schedule, "Expo").performClick();
        idle();
        List<String> filtered = texts(schedule.getView());
        Screens.assertContains(filtered, "Lunch and Networking", "Expo Tour");
        assertFalse(filtered.toString(), filtered.contains("Opening Keynote"));
    }

    @Test
    public void aScheduleShownAndLeftKeepsNoBannerThread() throws InterruptedException {
        // Counts threads whose names start with pool-, the default naming of threads from
        // java.util.concurrent executors, before any schedule is shown.
        int before = poolThreads();
        for (int i = 0; i < 3; i++) {
            Fragment schedule = open(new Schedule_Pager_Fragment(), "/schedule");
            // The removal is executed at once, so each fragment leaves the screen before the next
            // one is shown.
            schedule.getFragmentManager().beginTransaction().remove(schedule).commit();
            schedule.getFragmentManager().executePendingTransactions();
        }
        // Threads may take a moment to end, so the count is polled for up to 50 rounds of 20 ms
        // before it must equal the starting value.
        for (int i = 0; i < 50 && poolThreads() > before; i++) {
            Thread.sleep(20);
        }
        assertEquals(before, poolThreads());
    }

    private static int poolThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("pool-") ? 1 : 0;
        }
        return count;
    }

    private static View tab(Fragment screen, String name) {
        for (View tab : tabsOf(screen.getView())) {
            // Each child of a tabs bar is cast to TextView; its whole text must equal the name,
            // and the first match across all tab bars wins.
            if (name.equals(((TextView) tab).getText().toString())) {
                return tab;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    private static List<View> tabsOf(View view) {
        List<View> tabs = new ArrayList<>();
        // A view with the tabs id gives its direct children and is not searched deeper; any other
        // ViewGroup is searched in child order, so the tabs of several bars end up in one list.
        if (view.getId() == R.id.tabs) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabs.add(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabs.addAll(tabsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return tabs;
    }

    @Test
    public void categoryListShowsTheTopCategoriesAndDrillsDown() throws InterruptedException {
        BusProvider.register(this);
        try {
            Fragment categories = open(new EventCategoryList_Fragment(), "/event_categories");
            List<String> top = texts(categories.getView());
            Screens.assertContains(top, "Keynotes (2)", "Workshops (4)", "Networking (3)");
            assertFalse(top.toString(), top.contains("Mobile (1)"));

            // a category with sub-categories opens their list, one without opens its events
            tapRow(categories.getView(), "Workshops (4)");
            tapRow(categories.getView(), "Keynotes (2)");
            assertEquals("/event_categories", mPosted.get(0).getPath());
            assertEquals("2", mPosted.get(0).getCategory());
            assertEquals("/events", mPosted.get(1).getPath());
            assertEquals("1", mPosted.get(1).getCategory());
        } finally {
            BusProvider.unregister(this);
        }
        // The sub-category list replaces the top level, so Keynotes no longer shows.
        List<String> workshops = texts(open(new EventCategoryList_Fragment(), "/event_categories?category=2").getView());
        Screens.assertContains(workshops, "Mobile (1)", "Data (1)");
        assertFalse(workshops.toString(), workshops.contains("Keynotes (2)"));

        List<String> keynotes = texts(open(new EventList_Activity_Fragment(), "/events?category=1").getView());
        Screens.assertContains(keynotes, "Keynotes", "Opening Keynote", "Day Two Keynote");
        assertFalse(keynotes.toString(), keynotes.contains("Expo Tour"));
    }

    private static void setSetting(String key, String value) {
        ContentValues setting = new ContentValues();
        setting.put("key", key);
        setting.put("value", value);
        // CONFLICT_REPLACE overwrites a row that clashes on a unique column instead of failing,
        // and the cache is rebuilt so Settings sees the value at once.
        Database.getDB(RuntimeEnvironment.getApplication()).getSQLiteDatabase().insertWithOnConflict("settings",
                null, setting, SQLiteDatabase.CONFLICT_REPLACE);
        Settings.reinitSettingsKVcache();
    }

    @Test
    public void aboutShowsTheConfiguredBlocksElseTheDefaultOnes() throws InterruptedException {
        List<String> configured = texts(open(new About_Activity_Fragment(), "/about").getView());
        // With the configured blocks, the text block comes first.
        assertTrue(configured.toString(), configured.get(0).startsWith("Selbero Summit: talks, workshops and an expo."));
        Screens.assertContains(configured, "Rate this app", "Tell a friend", "Send feedback", "Powered by Selbero");

        // A single block with no type gives no usable configuration, so the screen falls back to
        // the default blocks.
        setSetting("CONFIG_about_json_array", "[{\"no_type\":1}]");
        List<String> fallback = texts(open(new About_Activity_Fragment(), "/about").getView());
        Screens.assertContains(fallback, "Rate this app", "Tell a friend", "Send feedback", "Powered by Selbero");
        // the default order puts the text last
        assertTrue(fallback.toString(), fallback.get(fallback.size() - 1).startsWith("Selbero Summit: talks"));
    }

    @Test
    public void categoryTopFilterTabsListTheCategoriesOfTheirTopFilter() throws InterruptedException {
        setSetting("CONFIG_enable_event_category_top_filter", "1");

        Fragment categories = open(new EventCategoryList_Fragment(), "/event_categories");
        // With the top filter on, the category screen hosts a pager fragment in R.id.layout, and
        // its pages are category lists of their own.
        Fragment pager = categories.getChildFragmentManager().findFragmentById(R.id.layout);
        Screens.assertContains(texts(pager.getView()), "All", "Conference", "Expo");
        ((ViewPager) pager.getView().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        List<String> conference = null;
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // Pages are told apart by the top filter of their Nav, not by position; null entries
            // in the fragment list are skipped, and if no page has top filter 1, conference stays
            // null.
            if (page != null && ((AbsCategoryList_F) page).getNav().getTopFilter() == 1) {
                conference = texts(page.getView());
            }
        }
        Screens.assertContains(conference, "Keynotes (2)", "Workshops (4)");
        assertFalse(conference.toString(), conference.contains("Networking (3)"));
    }

    @Test
    public void indexCategoriesListTheSponsorsUpfront() throws InterruptedException {
        List<String> texts = texts(open(new IndexCategoryList_Fragment(), "/index_categories").getView());
        Screens.assertContains(texts, "Speakers (3)", "Sponsors", "Acme Corporation", "Globex");
        // Sponsors shows as a heading with its members listed, not as a counted row.
        assertFalse(texts.toString(), texts.contains("Sponsors (2)"));
    }

    @Test
    public void aSavedLeadIsListedAndOpensItsDetails() throws InterruptedException {
        View add = open(new AddLead_Fragment(), "/lead_scanner").getView();
        ((EditText) add.findViewById(R.id.lead_first_name)).setText("Lin");
        ((EditText) add.findViewById(R.id.lead_last_name)).setText("Lee");
        ((EditText) add.findViewById(R.id.lead_badge_code)).setText("B-77");
        // Saving stores the lead, which the lead list opened next must show first.
        add.findViewById(R.id.lead_save_btn).performClick();
        BusProvider.register(this);
        try {
            ListView leads = (ListView) open(new LeadList_Fragment(), "/leads").getView().findViewById(R.id.lead_list);
            assertEquals("Lin Lee", leads.getAdapter().getItem(0));
            // A click at position 0, with no view and id 0, posts the lead's Nav, which the bus
            // delivers to onReplace.
            leads.performItemClick(null, 0, 0);
        } finally {
            BusProvider.unregister(this);
        }
        Nav lead = mPosted.get(0);
        assertEquals("/lead", lead.getPath());
        // The details screen for the posted serial shows the name and badge code typed above.
        Screens.assertContains(DetailsView_FragmentTest.open(lead.getPath(), Long.parseLong(lead.getSerial())),
                "Lin Lee", "B-77");
    }

    @Test
    public void searchFindsEventsIndexesAndVenuesByName() throws InterruptedException {
        // Each query opens a new search screen; the lowercase queries find capitalised titles.
        List<String> keynote = texts(open(new Search_Activity_Fragment(), "/search?search_query=keynote").getView());
        Screens.assertContains(keynote, "Opening Keynote", "Day Two Keynote");
        assertFalse(keynote.toString(), keynote.contains("Expo Tour"));

        List<String> hall = texts(open(new Search_Activity_Fragment(), "/search?search_query=hall").getView());
        Screens.assertContains(hall, "Hall A");
        // A venue match does not bring in the events held in that venue.
        assertFalse(hall.toString(), hall.contains("Opening Keynote"));

        List<String> grace = texts(open(new Search_Activity_Fragment(), "/search?search_query=grace").getView());
        Screens.assertContains(grace, "Grace Hopper");
    }
}
