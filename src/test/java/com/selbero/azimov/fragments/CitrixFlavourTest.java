/*
 * Runs the client flavour against StubServer with the sample account logged in, and checks what
 * the client's own API sends and receives. setUp starts the server, resets its account store,
 * opens the sample database and logs in, and tearDown logs out and closes the database, so each
 * test starts from a fresh login. Results that arrive on other threads are waited for with await.
 * Navigations are caught on the bus by onReplace into mPosted, and the test is registered only
 * around the tap that should post them.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelvaro.CitrixController;
import com.pelvaro.CitrixMeetingAdapter;
import com.pelvaro.CitrixSyncRegisterForSessions;
import com.selbero.azimov.SampleAccount;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.stubserver.AccountApi;
import com.selbero.stubserver.StubServer;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The client flavour with the settings its build ships (profile citrix: mvn test -Pcitrix) and
 * the sample account logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CitrixController.class)
public class CitrixFlavourTest {

    private static final String USER = "attendee@example.com";

    private final List<Nav> mPosted = new ArrayList<>();
    private FragmentActivity mActivity;

    @Subscribe
    public void onReplace(ReplaceInfo info) {
        mPosted.add(info.getNav());
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AccountApi.current().reset();
        mActivity = Robolectric.setupActivity(FragmentActivity.class);
        Database.getDB(mActivity);
        SampleAccount.login(mActivity);
    }

    @After
    public void tearDown() {
        AttendeeApi.getInstance().logout(mActivity);
        Database.close();
    }

    /** Runs the main looper until the condition holds (the syncs answer on their own threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 500 rounds, about five seconds of sleeps plus idle time, without failing;
        // the assertions that follow then report what did not arrive.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theMeetingsOfTheClientsServerShowInTheFavoritesAndOpenTheirDetails() throws Exception {
        // Waits until the meetings table of the user data holds at least one row before the
        // favorites screen is shown.
        await(() -> {
            Cursor c = UserData.getInstance().getdb().query(Meeting.TABLE_NAME, null, null, null, null, null, null);
            int meetings = c.getCount();
            c.close();
            return meetings > 0;
        });
        Fragment favorites = new Favorites_Activity_Fragment();
        // The favorites open on the tab given by selected_tab in the link, and the next wait polls
        // until the meeting's title is listed.
        Screens.show(favorites, new Nav(URI.create("/favorites?selected_tab=4")));
        await(() -> ListScreensTest.texts(favorites.getView()).contains("Partner meeting with Initech"));
        BusProvider.register(this);
        try {
            ListScreensTest.tapRow(favorites.getView(), "Partner meeting with Initech");
        } finally {
            BusProvider.unregister(this);
        }
        // The tap posts one replacement whose path is /meeting and whose serial opens that
        // meeting's details.
        assertEquals("/meeting", mPosted.get(0).getPath());
        Screens.assertContains(DetailsView_FragmentTest.open("/meeting", Long.parseLong(mPosted.get(0).getSerial())),
                "Partner meeting with Initech", "Mar 10", "Lighthouse Terrace\nAttendees:\nBlake Builder");
    }

    @Test
    public void aFavoriteOfASessionThatNeedsARegistrationRegistersItWithTheClientsApi() throws Exception {
        // The requests the server had received on the registration endpoint before the clicks give
        // the baseline count for both waits.
        List<StubServer.Request> sent = StubServer.start().received("/citrix/session_reg_command.php");
        FavoriteView favorite = new FavoriteView(mActivity);
        favorite.initFavoriteViewWith(new Event(102), "favorite", mActivity);

        // the registration of the session and the favorites sync each send it
        favorite.performClick();
        await(() -> StubServer.start().received("/citrix/session_reg_command.php").size() == sent.size() + 2);
        // The first click leaves session S-102 registered for USER in the server's account store.
        assertEquals("[S-102]", AccountApi.current().registrations(USER).toString());

        favorite.performClick();
        await(() -> StubServer.start().received("/citrix/session_reg_command.php").size() == sent.size() + 4);
        // The second click sends two more requests and leaves no registration behind.
        assertEquals("[]", AccountApi.current().registrations(USER).toString());
    }

    @Test
    public void theClientsApiGetsTheEmailAsTypedAndReadsAScheduleOfOneSessionAndOneMeeting() throws Exception {
        // the server gives a single session or meeting as an object, not as an array of one
        String one = "{\"successful\":\"yes\",\"personal_schedule\":{"
                + "\"sessions\":{\"session\":{\"agenda_session_id\":\"S-102\"}},"
                + "\"agenda_sessions\":{\"agenda\":{\"agenda_session_id\":\"S-103\"}},"
                + "\"meetings\":{\"meeting\":{\"meeting_location\":\"Lighthouse Terrace\",\"meeting_title\":\"Partners\","
                + "\"meeting_start_time\":\"2027-03-10 20:00:00+0100\",\"meeting_end_time\":\"2027-03-10 20:30:00+0100\"}}}}";
        // The server answers under /one/ with the schedule above, and the API host setting is
        // pointed there; initSettings then re-reads the settings so the next requests use it.
        StubServer server = StubServer.start();
        server.handle("/one/", request -> StubServer.Response.json(one));
        ContentValues host = new ContentValues();
        host.put("value", server.baseUrl() + "/one");
        Database.getDB(mActivity).getSQLiteDatabase().update("settings", host, "key = ?", new String[]{"API_citrix_host"});
        Settings.initSettings(mActivity);
        // A username with a plus sign shows whether the email goes out as typed and is encoded
        // only inside a URL.
        PrefsGlobal.getInstance().put("Sync_username", "alex+events@example.com");

        List<String> registered = new ArrayList<>();
        // The callback is called once for each session the returned schedule lists, hence the wait
        // for two: S-102 and S-103 arrive as serials 102 and 103, both registered.
        CitrixSyncRegisterForSessions.createRequest(mActivity, "Workshop", "S-104", false,
                (isRegistered, serial) -> registered.add(serial + "=" + isRegistered));
        await(() -> registered.size() == 2);
        // the user data outlives a test, so the sessions leave the favorites again
        EventFavorites.removeAllEvents();
        assertEquals("[102=true, 103=true]", registered.toString());
        assertEquals("alex+events@example.com", server.received("/one/session_reg_command.php").get(0).param("email"));
        // In the meetings request the same email is URL-encoded, with the plus as %2B and the at
        // sign as %40.
        assertEquals(server.baseUrl() + "/one/attendee_xml_data.php?email=alex%2Bevents%40example.com&password=A-1001"
                + "&encrypted=n&return_data=schedule&output=json", new CitrixMeetingAdapter().getMeetingsRequest().uri());

        // The parser takes the single meeting object as a one-element array; its times, given at
        // offset +0100, come out an hour earlier without an offset, 20:00 as 19:00 and 20:30 as
        // 19:30.
        JSONObject meeting = new CitrixMeetingAdapter().getJSONParser().parseArray(new JSONObject(one)).getJSONObject(0);
        assertEquals("2027-03-10 19:00:00", meeting.getString("meeting_start_time"));
        assertEquals("2027-03-10 19:30:00", meeting.getString("meeting_end_time"));
    }

    @Test
    public void withoutStoredUserDataTheClientsCallsDoNotFail() throws Exception {
        // With the stored user data removed first, this test checks that building the meetings
        // request, the session registration and the favorites sync each go through without it.
        Sync.getSharedPrefs(mActivity, Model.getPid()).edit().remove(Sync.PREF_USER_DATA).commit();
        new CitrixMeetingAdapter().getMeetingsRequest();
        CitrixSyncRegisterForSessions.createRequest(mActivity, "Workshop", "S-104", false, null);
        List<Boolean> results = new ArrayList<>();
        FavoriteSyncApi.getInstance().syncFavorites(mActivity, results::add);
        // Waits until the favorites sync has reported one result; the value itself is not checked.
        SampleAccount.await(results, 1);
    }
}
