/*
 * Drives the matches and tag-list screens of a FragmentActivity against the local server started
 * by StubServer, with a sample account logged in before each test. setUp resets the server's
 * account data, points the account at the listed endpoints, logs in and then registers the test on
 * the Otto bus, so onDownload gathers each MatchesDownloaded event into mDownloads. Tests wait on
 * that list through SampleAccount.await. Screens are shown through show, which packs a Nav into
 * the fragment arguments and commits at once. tearDown undoes setUp in reverse order.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.SampleAccount;
import com.selbero.azimov.controllers.MatchesControllerImpl;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.MatchesDownloaded;
import com.selbero.azimov.pojo.MatchRow;
import com.selbero.azimov.pojo.MatchTag;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.pojo.TagViewCreator;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.NavUtil;
import com.selbero.stubserver.AccountApi;
import com.selbero.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matches by shared tags from the stand-in server, hiding a match, editing the user's tags and
 * the attendees of a tag.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<MatchesDownloaded> mDownloads = new ArrayList<>();
    private ActivityController<FragmentActivity> mController;
    private FragmentActivity mActivity;

    /**
     * Otto calls this only while the instance is registered. Events posted before
     * BusProvider.register in setUp, such as any during login, are not recorded here.
     */
    @Subscribe
    public void onDownload(MatchesDownloaded download) {
        mDownloads.add(download);
    }

    @Before
    public void setUp() throws Exception {
        // The account data on the server is reset so that each test starts from the same sample
        // account.
        StubServer server = StubServer.start();
        AccountApi.current().reset();
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed into android.R.id.content straight away.
        mController = Robolectric.buildActivity(FragmentActivity.class).setup();
        mActivity = mController.get();
        // The sample account is directed only at these endpoint paths; the matches come from
        // matches/attendee_matches.
        SampleAccount.useServer(mActivity, server, "account/live_authenticate", "account/live_profile",
                "account/favorite_sync", "account/feedback_sync", "matches/attendee_matches");
        SampleAccount.login(mActivity);
        // Registered last, after the login has finished; tearDown unregisters first.
        BusProvider.register(this);
    }

    @After
    public void tearDown() {
        // Reverses setUp: the bus, then the login, then the activity through pause, stop and
        // destroy, and the database last so the next test opens it again.
        BusProvider.unregister(this);
        AttendeeApi.getInstance().logout(mActivity);
        mController.pause().stop().destroy();
        Database.close();
    }

    /**
     * Wraps the path and serial (null when the screen needs none) in a Nav, stores it in the
     * arguments through NavUtil, and replaces whatever fragment is in the content view.
     * executePendingTransactions runs the commit now, so the fragment's views exist when this
     * returns.
     */
    private void show(Fragment fragment, String path, String serial) {
        Nav nav = new Nav(path);
        nav.setSerial(serial);
        Bundle args = new Bundle();
        NavUtil.insertNavToBundle(nav, args);
        fragment.setArguments(args);
        mActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        mActivity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Keeps the order of getMatches, so a test can check order as a string such as "[1001, 1002]".
     */
    private static List<String> serials(MatchesControllerImpl matches) {
        List<String> serials = new ArrayList<>();
        for (Match match : matches.getMatches()) {
            serials.add(match.getSerial());
        }
        return serials;
    }

    @Test
    public void theMatchesScreenShowsWhoSharesATagAndAHiddenMatchStaysHidden() throws Exception {
        show(new Matches_Fragment(), "/matches", null);
        // Waits until one MatchesDownloaded event has arrived, then requires that it succeeded.
        SampleAccount.await(mDownloads, 1);
        assertTrue(mDownloads.get(0).success);
        // Runs the main looper 50 times with 10 ms pauses, about half a second, so that the
        // downloaded rows reach the ListView adapter.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ListView list = (ListView) mActivity.findViewById(R.id.list);
        // Each adapter item is a MatchRow that holds match cards as children. The first card of
        // the first row must be serial 1001, with its name shown in txt_name.
        MatchRow row = (MatchRow) list.getAdapter().getItem(0);
        assertEquals("1001", row.getChildAt(0).getMatch().getSerial());
        assertEquals("Blake Builder", ((TextView) row.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

        // A new controller reads the matches back from the local cache, which shows the download
        // was stored; only 1001 is there.
        MatchesControllerImpl matches = new MatchesControllerImpl();
        matches.createMatchesFromLocalCache();
        assertEquals(Collections.singletonList("1001"), serials(matches));
        // Deletes every cached match, then reads the cache with yet another controller, so the
        // check covers what is stored and not just one controller's list.
        matches.deleteMatches(new ArrayList<>(matches.getMatches()));
        MatchesControllerImpl reloaded = new MatchesControllerImpl();
        reloaded.createMatchesFromLocalCache();
        assertTrue(serials(reloaded).isEmpty());
    }

    @Test
    public void savedTagsBringNewMatchesAndATagListsItsAttendees() throws Exception {
        // The account starts with Android as an active tag. Adding tag 12 and saving is expected
        // to bring a new matches download, which the await below waits for.
        TagsControllerImpl tags = new TagsControllerImpl("1");
        assertEquals("Android", tags.getActiveTags().iterator().next().getName());
        tags.addTag(new TagImpl("12"));
        tags.saveTags();
        SampleAccount.await(mDownloads, 1);
        MatchesControllerImpl matches = new MatchesControllerImpl();
        matches.createMatchesFromLocalCache();
        // Blake shares both tags and comes first, Casey shares Marketing
        assertEquals("[1001, 1002]", serials(matches).toString());
        // Serial 1003 must not be among the matches after the save.
        assertFalse(serials(matches).contains("1003"));

        // Opens the tag list for tag serial 12.
        show(new TagList_Fragment(), "/tags_list", "12");
        ListView list = (ListView) mActivity.findViewById(R.id.list);
        // Polls at most 300 times at 10 ms, about three seconds, and stops as soon as the adapter
        // holds two rows. The assertion after it fails if the list never fills.
        for (int i = 0; i < 300 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aCardGivenToAnotherAttendeeGetsNoPictureOfTheFormerOne() throws Exception {
        // The UPDATE writes this same URL, so attendee 1001's picture is found in the memory cache
        // under the key url.
        String url = "http://127.0.0.1:18765/files/ads/acme_banner.png";
        Database.getDB(mActivity).execSQL(
                "UPDATE attendee SET picture_url = 'http://127.0.0.1:18765/files/ads/acme_banner.png' WHERE serial = 1001");
        // An 8 by 8 bitmap in the memory cache lets the card get 1001's picture without a
        // download.
        FileCache.addMemoryBitmap(mActivity, url, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        View card = LayoutInflater.from(mActivity).inflate(R.layout.card_match_tag, null);
        // Binds the card to attendee 1001 and starts loading its images with loadNoFling.
        new TagViewCreator(card, new MatchTag(new Attendee(1001), new JSONObject()), mActivity, new Nav("/matches")).loadNoFling();
        // the picture is blurred off the UI thread, which is then asked to show it
        for (int i = 0; i < 300 && FileCache.getMemoryDrawable(mActivity, "1001_blur") == null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        // the card shows Casey before the UI thread gets to Blake's picture
        new TagViewCreator(card, new MatchTag(new Attendee(1002), new JSONObject()), mActivity, new Nav("/matches"));
        // Running the main looper now delivers 1001's picture to a card that is bound to 1002.
        // imagesSet is read from the Holder stored as the card's tag and must be false, so that
        // picture was not applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((TagViewCreator.Holder) card.getTag()).imagesSet);
    }
}
