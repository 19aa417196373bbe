/*
 * Runs the attendee account flows against an HTTP server started for each test: login, the login
 * screen, token refresh, favorites sync, feedback sync and session registration. setUp writes a
 * new database file for the current pid. It holds only settings rows pointing the API URLs at that
 * server, one event that needs registration and one feedback set. It then opens that file through
 * Database, loads Settings and logs out, so every test logs in itself. Results reach the tests
 * through listeners that append to lists, and await blocks until a list holds the expected count.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.selbero.azimov.SampleAccount.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnSyncFinishListener;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.stubserver.AccountApi;
import com.selbero.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The account against the stand-in server: login, token refresh, favorites and feedback sync,
 * and session registration (the client flavour's: CitrixFlavourTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The login name used for every request and for reading the server's per-user records.
     */
    private static final String USER = "attendee@example.com";
    /**
     * Timestamp passed with the favorite placed on the server's side.
     */
    private static final String TS = "2026-05-04T10:00:00Z";

    private StubServer mServer;
    private AccountApi mAccounts;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // The server's account records, reset so each test starts from the same account state.
        mAccounts = AccountApi.current();
        mAccounts.reset();
        mActivity = Robolectric.buildActivity(Activity.class).create().get();
        Context context = mActivity.getApplicationContext();
        // Database is closed before its file is deleted and rebuilt, so the next getDB opens the
        // new file instead of keeping a connection to the old one.
        Database.close();
        // The file is named after the current pid in the database folder, so the getDB call below
        // reads the tables written here.
        File file = new File(Database.getDatabaseFolder(context) + Model.getPid() + ".db");
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the tables these flows read are created: settings, event and feedback_set.
        db.execSQL("CREATE TABLE settings (key TEXT, value TEXT, default_value TEXT)");
        String base = mServer.baseUrl();
        // Each API URL setting points at the server started above, so every request in these tests
        // goes there.
        String[][] settings = {
                {"API_live_authenticate_url", base + "/account/live_authenticate"},
                {"API_live_profile_url", base + "/account/live_profile"},
                {"API_favorite_sync_url", base + "/account/favorite_sync"},
                {"API_feedback_sync_url", base + "/account/feedback_sync"},
                {"API_register_for_sessions_url", base + "/account/register_for_sessions"},
        };
        for (String[] row : settings) {
            db.execSQL("INSERT INTO settings VALUES (?, ?, NULL)", row);
        }
        db.execSQL("CREATE TABLE event (serial INTEGER, original_serial TEXT, name TEXT, subtitle TEXT,"
                + " picture_url TEXT, picture_big_url TEXT, time_start TEXT, time_stop TEXT, venue INTEGER,"
                + " top_filter_ref INTEGER, parent_ref INTEGER, registration_requirement INTEGER)");
        // Event 5, with original serial S-5, needs registration. The favorites and registration
        // tests use it.
        db.execSQL("INSERT INTO event (serial, original_serial, name, registration_requirement) VALUES (5, 'S-5', 'Keynote', 1)");
        db.execSQL("CREATE TABLE feedback_set (set_id INTEGER, feedback_question_ref INTEGER)");
        // Set 1 holds question 3, the question the feedback test answers.
        db.execSQL("INSERT INTO feedback_set VALUES (1, 3)");
        db.close();
        Database.getDB(context);
        Settings.initSettings(context);
        // Clears any session left over from an earlier test, so each test starts logged out.
        AttendeeApi.getInstance().logout(context);
    }

    @After
    public void tearDown() {
        Database.close();
    }

    /**
     * Logs in with the fixed user and the given password and returns the reported success. A
     * successful login sets off further syncs. The helper first polls, for up to about 10 seconds
     * (1000 × 10 ms), until the server has received one more feedback sync than before. It then
     * idles the main looper 30 times so the callbacks those syncs post have run before the test
     * goes on.
     */
    private boolean login(String password) throws InterruptedException {
        final List<Boolean> results = new ArrayList<>();
        // Counted before login so the wait below can spot the feedback sync that the login sets
        // off.
        int syncs = mServer.received("/account/feedback_sync").size();
        AttendeeApi.getInstance().login(mActivity, USER, password, new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                results.add(success);
            }
        });
        await(results, 1);
        if (results.get(0)) {
            // the syncs that follow a login
            for (int i = 0; i < 1000 && mServer.received("/account/feedback_sync").size() == syncs; i++) {
                Thread.sleep(10);
            }
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        return results.get(0);
    }

    @Test
    public void loginStoresTheTokenAndTheProfile() throws Exception {
        assertTrue(login("azimov"));

        assertTrue(AttendeeApi.getInstance().isLoggedIn(mActivity));
        assertEquals("Alex Attendee", AttendeeApi.getInstance().getProfile().getName());
        // The user data stored by the login holds the serial the server returned for this user.
        assertEquals("A-1001", Sync.getUserData(mActivity).getString("original_serial"));
        // The stored expiry lies in the future, so the token counts as fresh.
        assertTrue(Sync.getTokenExpire(mActivity) > System.currentTimeMillis());
        assertEquals(USER, Sync.getExtPreferences(mActivity).get("Sync_username", ""));

        // The profile screen, added to a separate activity, shows the same name.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyProfile_Fragment()).commit();
        // Runs the commit at once, so the fragment's views exist for findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Alex Attendee", ((TextView) host.findViewById(R.id.my_profile_name)).getText().toString());
    }

    @Test
    public void theLoginScreenSaysWhenALoginIsRefusedAndClosesOnceLoggedIn() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
        final List<String> results = new ArrayList<>();
        AttendeeApi.getInstance().login(host, new AttendeeApi.OnAttendeeActivatedListener() {
            @Override
            public void onAttendeeActivated(boolean badgeNeedActivation) {
                results.add("activated " + badgeNeedActivation);
            }

            @Override
            public void onFail() {
                results.add("failed");
            }

            @Override
            public void onCancel() {
                results.add("cancelled");
            }
        });
        // The login call started the authentication activity; it is built here from the intent the
        // host recorded.
        Activity screen = Robolectric.buildActivity(AttendeeAuthentication_Activity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView error = (TextView) screen.findViewById(R.id.login_error);
        ((EditText) screen.findViewById(R.id.login_username)).setText(USER);
        ((EditText) screen.findViewById(R.id.login_password)).setText("wrong");
        screen.findViewById(R.id.login_btn).performClick();
        // The refusal arrives asynchronously, so the main looper is idled until the error view
        // shows or about 10 seconds pass.
        for (int i = 0; i < 1000 && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        // A refused login keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.login_password)).setText("azimov");
        screen.findViewById(R.id.login_btn).performClick();
        await(results, 1);
        // On success the listener reports activation with false, and the screen finishes itself.
        assertEquals("activated false", results.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedLoginLeavesTheUserLoggedOut() throws Exception {
        assertFalse(login("wrong"));

        assertFalse(AttendeeApi.getInstance().isLoggedIn(mActivity));
        // No profile is stored after a refused login.
        assertEquals(null, AttendeeApi.getInstance().getProfile());
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceWithItsRefreshToken() throws Exception {
        assertTrue(login("azimov"));
        String pid = Model.getPid();
        String oldToken = Sync.getToken(mActivity, pid);
        String oldRefresh = Sync.getRefreshToken(mActivity, pid);
        // The server's tokens are expired before the refresh, which then has to obtain a new
        // token.
        mAccounts.expireTokens();

        final List<Integer> results = new ArrayList<>();
        OnSyncFinishListener listener = new OnSyncFinishListener() {
            @Override
            public void onFinish(boolean success, int responseCode) {
                // Success is recorded as 0 and failure as its response code, so one list captures
                // both.
                results.add(success ? 0 : responseCode);
            }
        };
        SyncRefreshTokenRequest.run(mActivity, listener);
        await(results, 1);
        assertEquals(0, (int) results.get(0));
        assertNotEquals(oldToken, Sync.getToken(mActivity, pid));

        // a refresh token is good for one refresh only
        Sync.saveToken(mActivity, pid, oldToken, oldRefresh, 0);
        // With the old tokens restored and an expiry of 0, this second run presents the refresh
        // token already used and gets 401.
        SyncRefreshTokenRequest.run(mActivity, listener);
        await(results, 2);
        assertEquals(401, (int) results.get(1));
    }

    @Test
    public void favoritesSyncSendsAChangeAndTakesTheServersChanges() throws Exception {
        assertTrue(login("azimov"));
        // A local favorite for event 5 that the sync must send, while the server holds a favorite
        // for event 6 that the sync must bring back.
        EventFavorites.addEvent(mActivity, 5, 0, 1, "2026-05-04 10:00:00");
        mAccounts.putFavorite(USER, "schedule_list", 6, 1, TS);

        final List<Boolean> results = new ArrayList<>();
        FavoriteSyncApi.getInstance().syncFavorites(mActivity, new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                results.add(success);
            }
        });
        await(results, 1);

        assertTrue(results.get(0));
        // The server now holds value 1 for event 5, and event 6 has become a local favorite.
        assertEquals(1, mAccounts.favorite(USER, "schedule_list", 5).getInt("value"));
        assertEquals(1, EventFavorites.getFavoriteStatus(6));
        Cursor unsent = EventFavorites.getUnSynchronised();
        // Changes that were sent leave the unsynchronised queue.
        assertEquals(0, unsent.getCount());
        unsent.close();
    }

    @Test
    public void feedbackSyncSendsTheAnswers() throws Exception {
        assertTrue(login("azimov"));
        // Saved locally with answer 4 to question 3, then sent by the sync below.
        FeedbackAnswer answer = new FeedbackAnswer(mActivity, "5", 1, 3);
        answer.setAnswer("4");
        answer.saveToDb();

        final List<Boolean> results = new ArrayList<>();
        FeedbackSyncApi.getInstance().sync(mActivity, new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                results.add(success);
            }
        });
        await(results, 1);

        assertTrue(results.get(0));
        assertEquals("4", mAccounts.answer(USER, "schedule_list", "5", "3").getString("value"));
        Cursor unsent = FeedbackAnswers.getUnSynchronizedItemsCursor();
        assertEquals(0, unsent.getCount());
        unsent.close();

        // an answer saved while a sync is on its way waits for the next one
        int syncs = mServer.received("/account/feedback_sync").size();
        answer.setAnswer("5");
        answer.saveToDb();
        // results::add records this second sync's result as the list's second entry.
        FeedbackSyncApi.getInstance().sync(mActivity, results::add);
        // Waits until the server has received the second sync, so the answer saved next is written
        // while that sync is on its way.
        for (int i = 0; i < 1000 && mServer.received("/account/feedback_sync").size() == syncs; i++) {
            Thread.sleep(10);
        }
        FeedbackAnswer later = new FeedbackAnswer(mActivity, "6", 1, 3);
        later.setAnswer("2");
        later.saveToDb();
        await(results, 2);
        // The later answer stays unsynchronised, while the first, sent with this sync, is marked
        // synchronised.
        assertFalse(later.isSynchronized());
        assertTrue(answer.isSynchronized());
    }

    /** Records the states the registration reports, as "serial=registered". */
    private static SyncRegisterForSessions.IOnRegisterForSessionsResult recorder(final List<String> results) {
        // Each report adds one entry, so await can count the reports.
        return new SyncRegisterForSessions.IOnRegisterForSessionsResult() {
            @Override
            public void OnRefreshRegistrationStatus(boolean isRegistered, int registrationId) {
                results.add(registrationId + "=" + isRegistered);
            }
        };
    }

    @Test
    public void theDefaultRegistrationSendsTheSession() throws Exception {
        assertTrue(login("azimov"));
        List<String> results = new ArrayList<>();

        // Registers by name and original serial. The report carries local serial 5 as registered,
        // and the server's list for the user holds S-5.
        SyncRegisterForSessions.reflect(mActivity, "Keynote", "S-5", false, recorder(results));
        await(results, 1);

        assertEquals("5=true", results.get(0));
        assertEquals("[S-5]", mAccounts.registrations(USER).toString());
    }
}
