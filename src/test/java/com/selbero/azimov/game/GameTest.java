/*
 * Runs the game screen and GameApi against the local server started by StubServer, with a
 * logged-in sample account. Stats, leaderboard and tab events from the Otto bus are gathered in
 * mEvents. awaitEvent runs the main looper until an event of the requested type arrives, then
 * removes and returns it. awaitPoints builds on awaitEvent to wait for a given score. The tests
 * trigger actions through GameApi.getInstance and check both the events and the requests the
 * server recorded under /game/action_add_actions.
 */
package com.selbero.azimov.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.SampleAccount;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.stubserver.AccountApi;
import com.selbero.stubserver.GameActionsApi;
import com.selbero.stubserver.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The game against the stand-in server: tabs and actions on the game screen, triggered actions
 * and codes scoring points, and the leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Holds events of all three subscribed types in the order they arrive. awaitEvent removes each
     * event it returns, so no event is matched twice.
     */
    private final List<Object> mEvents = new ArrayList<>();
    private ActivityController<FragmentActivity> mController;
    private FragmentActivity mActivity;

    /**
     * Each subscriber only records its event; the test body decides which type to wait for.
     */
    @Subscribe
    public void onStats(OnGameUserGlobalStatsChanged event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onLeaderboard(OnLeaderboardUpdated event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onTabs(OnGameTabsUpdated event) {
        mEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // the tiles' icons are on the sample's port, where an earlier test's server may not be
        StubServer.stop();
        // Because stop comes first, this start brings up a new server on the sample's port.
        StubServer server = StubServer.start();
        AccountApi.current().reset();
        // Both the account state and the game-action state on the server are reset, so every test
        // starts from the same points and action uses.
        GameActionsApi.current().reset();
        mController = Robolectric.buildActivity(FragmentActivity.class).setup();
        mActivity = mController.get();
        SampleAccount.useServer(mActivity, server, "account/live_authenticate", "account/live_profile",
                "account/favorite_sync", "account/feedback_sync", "game/action_get_sections", "game/action_get_rank",
                "game/action_leaderboard", "game/action_add_actions");
        // Emptied before login, so the login and the test work with GameApi instances created in
        // this test.
        GameApi.INSTANCES_PER_PID.clear();
        SampleAccount.login(mActivity);
        BusProvider.register(this);
    }

    @After
    public void tearDown() {
        BusProvider.unregister(this);
        AttendeeApi.getInstance().logout(mActivity);
        mController.pause().stop().destroy();
        Database.close();
    }

    /**
     * Runs up to 1000 rounds, about ten seconds. Each round runs the main looper and then scans
     * mEvents for the first instance of type. The event is removed and returned at once, so the
     * for-each loop ends right after the removal and is never advanced over the changed list.
     * Throws AssertionError if nothing arrives.
     */
    private <T> T awaitEvent(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : mEvents) {
                if (type.isInstance(event)) {
                    mEvents.remove(event);
                    return type.cast(event);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the stats to tell the given points, and returns them. */
    private GameUserGlobalStats awaitPoints(int points) throws InterruptedException {
        // Takes up to 20 stats events and skips those with other points.
        // Integer.valueOf(points).equals gives false rather than throwing when getPoints is null.
        for (int i = 0; i < 20; i++) {
            GameUserGlobalStats stats = awaitEvent(OnGameUserGlobalStatsChanged.class).getGameUserGlobalStats();
            if (Integer.valueOf(points).equals(stats.getPoints())) {
                return stats;
            }
        }
        throw new AssertionError("no stats with " + points + " points");
    }

    @Test
    public void theGameScreenShowsTheTabsAndAnActionRaisesThePointsOnTheLeaderboard() throws Exception {
        // The tabs arrive asynchronously. The test waits for OnGameTabsUpdated and then runs the
        // looper once more so the pager picks up the new adapter contents.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Game_Fragment.newInstance()).commit();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        awaitEvent(OnGameTabsUpdated.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Challenges", pager.getAdapter().getPageTitle(0));
        // The grid of actions is the first child of the first page, and item 2 is the rate action.
        GridView actions = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals("Rate the app", ((GameAction) actions.getAdapter().getItem(2)).getLabel());
        // a tile's icon comes from the server through the file cache
        ImageView icon = (ImageView) actions.getAdapter().getView(2, null, actions).findViewById(R.id.game_action_picture);
        // Polls up to 200 times at 10 ms until the icon holds a BitmapDrawable. The icon must then
        // be 48 pixels wide.
        for (int i = 0; i < 200 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // Rating scores 10 points from zero and gives rank 3. The header shows the points only
        // after the looper has run.
        GameApi.getInstance().triggerAction(GameActionType.ABOUT_RATE);
        GameUserGlobalStats stats = awaitPoints(10);
        assertEquals(Integer.valueOf(3), stats.getRank());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", ((TextView) mActivity.findViewById(R.id.game_header_stats_my_points_value)).getText().toString());

        // Index 2 of the leaderboard, the third entry, is the logged-in user with the same 10
        // points.
        GameApi.getInstance().getLeaderboard();
        ArrayList<GameLeader> leaders = awaitEvent(OnLeaderboardUpdated.class).getLeaderboard();
        assertEquals("Alex Attendee", leaders.get(2).getName());
        assertEquals(Integer.valueOf(10), leaders.get(2).getPoints());
    }

    @Test
    public void codesScoreOnceValidAndActionsStopAtTheirMostUses() throws Exception {
        GameApi api = GameApi.getInstance();
        api.getTabs();
        awaitEvent(OnGameTabsUpdated.class);

        // Both listeners add "result message" strings to this list. SampleAccount.await waits for
        // one entry and then for two.
        final List<String> results = new ArrayList<>();
        Map<String, Object> code = new HashMap<>();
        code.put("code", "nope");
        api.triggerAction(GameActionType.CODE, code, new OnFinishResultListener<String>() {
            @Override
            public void onFinish(Boolean result, String message) {
                results.add(result + " " + message);
            }
        });
        SampleAccount.await(results, 1);
        assertEquals("false This code is not valid.", results.get(0));
        // The same map is reused with its code value replaced. An invalid code scores nothing, and
        // "welcome" scores 25.
        code.put("code", "welcome");
        api.triggerAction(GameActionType.CODE, code, new OnFinishResultListener<String>() {
            @Override
            public void onFinish(Boolean result, String message) {
                results.add(result + " " + message);
            }
        });
        SampleAccount.await(results, 2);
        assertEquals("true +25 points!", results.get(1));

        // about_rate may be used once: after one use the refreshed tabs hold its count
        api.triggerAction(GameActionType.ABOUT_RATE);
        // 25 from the code plus 10 for rating gives 35.
        awaitPoints(35);
        api.getTabs();
        awaitEvent(OnGameTabsUpdated.class);
        assertTrue(api.getGameActionByKey("about_rate").isUnlocked());
        // Counts the posts to /game/action_add_actions before the second rating. After 300 ms the
        // count must be unchanged, so an action whose uses are spent sends no request.
        int posted = StubServer.start().received("/game/action_add_actions").size();
        api.triggerAction(GameActionType.ABOUT_RATE);
        Thread.sleep(300);
        assertEquals(posted, StubServer.start().received("/game/action_add_actions").size());
    }

    @Test
    public void actionsTriggeredTogetherArePostedOnceAlsoInTurkish() throws Exception {
        GameApi api = GameApi.getInstance();
        api.getTabs();
        awaitEvent(OnGameTabsUpdated.class);
        // Requests already received are snapshotted here, so only the ones from this test are
        // counted below.
        List<StubServer.Request> before = StubServer.start().received("/game/action_add_actions");
        Locale locale = Locale.getDefault();
        // in Turkish the I of NAV_ITEM lower-cases to a dotless i
        Locale.setDefault(new Locale("tr", "TR"));
        // finally restores the default locale even if awaitPoints fails, so later tests do not run
        // in Turkish.
        try {
            Map<String, Object> item = new HashMap<>();
            item.put("index", 3);
            api.triggerAction(GameActionType.ABOUT_RATE);
            api.triggerAction(GameActionType.NAV_ITEM, item);
            // The two actions bring 15 points in total, and 10 of those come from rating.
            awaitPoints(15);
        } finally {
            Locale.setDefault(locale);
        }
        // The pause and the looper run give any duplicate post time to reach the server before
        // counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<StubServer.Request> posted = StubServer.start().received("/game/action_add_actions");
        int actions = 0;
        // Each request carries a JSON array in its "actions" parameter. The lengths of these
        // arrays, summed over the new requests, must be 2: both actions, each posted once, whether
        // in one request or in several.
        for (StubServer.Request request : posted.subList(before.size(), posted.size())) {
            actions += new JSONArray(request.param("actions")).length();
        }
        assertEquals(2, actions);
    }
}
