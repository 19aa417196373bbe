package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelvaro.CitrixController;
import com.pelvaro.CitrixMeetingAdapter;
import com.pelvaro.CitrixSyncRegisterForSessions;
import com.selbero.azimov.SampleAccount;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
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
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theMeetingsOfTheClientsServerShowInTheFavoritesAndOpenTheirDetails() throws Exception {
        await(() -> {
            Cursor c = UserData.getInstance().getdb().query(Meeting.TABLE_NAME, null, null, null, null, null, null);
            int meetings = c.getCount();
            c.close();
            return meetings > 0;
        });
        Fragment favorites = new Favorites_Activity_Fragment();
        Screens.show(favorites, new Nav(URI.create("/favorites?selected_tab=4")));
        await(() -> ListScreensTest.texts(favorites.getView()).contains("Partner meeting with Initech"));
        BusProvider.register(this);
        try {
            ListScreensTest.tapRow(favorites.getView(), "Partner meeting with Initech");
        } finally {
            BusProvider.unregister(this);
        }
        assertEquals("/meeting", mPosted.get(0).getPath());
        Screens.assertContains(DetailsView_FragmentTest.open("/meeting", Long.parseLong(mPosted.get(0).getSerial())),
                "Partner meeting with Initech", "Mar 10", "Lighthouse Terrace\nAttendees:\nBlake Builder");
    }

    @Test
    public void aFavoriteOfASessionThatNeedsARegistrationRegistersItWithTheClientsApi() throws Exception {
        List<StubServer.Request> sent = StubServer.start().received("/citrix/session_reg_command.php");
        FavoriteView favorite = new FavoriteView(mActivity);
        favorite.initFavoriteViewWith(new Event(102), "favorite", mActivity);

        // the registration of the session and the favorites sync each send it
        favorite.performClick();
        await(() -> StubServer.start().received("/citrix/session_reg_command.php").size() == sent.size() + 2);
        assertEquals("[S-102]", AccountApi.current().registrations(USER).toString());

        favorite.performClick();
        await(() -> StubServer.start().received("/citrix/session_reg_command.php").size() == sent.size() + 4);
        assertEquals("[]", AccountApi.current().registrations(USER).toString());
    }

    @Test
    public void withoutStoredUserDataTheClientsCallsDoNotFail() throws Exception {
        Sync.getSharedPrefs(mActivity, Model.getPid()).edit().remove(Sync.PREF_USER_DATA).commit();
        new CitrixMeetingAdapter().getMeetingsRequest();
        CitrixSyncRegisterForSessions.createRequest(mActivity, "Workshop", "S-104", false, null);
        List<Boolean> results = new ArrayList<>();
        FavoriteSyncApi.getInstance().syncFavorites(mActivity, results::add);
        SampleAccount.await(results, 1);
    }
}
