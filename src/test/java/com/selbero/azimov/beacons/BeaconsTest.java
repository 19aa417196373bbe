/*
 * Runs the beacon feature end to end under Robolectric. Entries and sightings are fed through the
 * proximity library's PlaceManager and BeaconManager, BeaconService matches them to beacon actions
 * in the sample database, and the AlertInfo events it posts on the bus are collected in mAlerts.
 * Services the app asks to start are created by hand in runStartedServices, once per class, and
 * tearDown destroys them in reverse order. BeaconService keeps in-range actions, trigger limits
 * and triggered ids in static fields, so each test sets or clears what it reads. Other tests check
 * the debug screen, the device and opt-in gate and the library's visit manager.
 */
package com.selbero.azimov.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelix.android.Beacon;
import com.ralrelix.android.BeaconManager;
import com.ralrelix.android.BeaconSighting;
import com.ralrelix.android.Place;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.proximity.core.locator.ProximityServiceLocator;
import com.ralrelix.proximity.core.session.SessionManager;
import com.ralrelix.proximity.core.visit.LocalVisitManager;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.SampleAccount;
import com.selbero.azimov.StartTest;
import com.selbero.azimov.beacons.gimbal.GimbalBeaconsService;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.util.DateUtil;
import com.selbero.stubserver.AccountApi;
import com.selbero.stubserver.StubServer;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Beacons on the sample event: visits handed to the stand-in proximity SDK, the actions they fire
 * (beacons.sql, sample.sql), the trigger limit and the combined alert, and the debug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Navs of each AlertInfo posted while this test is registered on the bus, in arrival order.
     */
    private final List<Nav> mAlerts = new ArrayList<>();
    /**
     * Services made by runStartedServices, in creation order, so tearDown can destroy the last one
     * first.
     */
    private final List<ServiceController<?>> mServices = new ArrayList<>();
    /**
     * Class names already handled, so a second start request for the same service builds nothing
     * new.
     */
    private final Set<String> mCreated = new HashSet<>();
    /**
     * One time base per test; visits use offsets from it, such as 20000 and 30000 ms for dwell
     * sightings.
     */
    private final long mNow = System.currentTimeMillis();
    /**
     * Tells tearDown whether to unregister, since only tests that call startBeacons register on
     * the bus.
     */
    private boolean mListening;

    @Subscribe
    public void onAlert(AlertInfo alert) {
        mAlerts.add(alert.getNav());
    }

    @Before
    public void setUp() {
        // a device the sample settings allow, with Bluetooth LE on, whose user opted in
        ShadowBuild.setModel("Nexus 5");
        ShadowBuild.setVersionRelease("5.0.1");
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        PrefsGlobal.getInstance().put("com.selbero.azimov.beacons.PREF_KEY_ENABLED", true);
        // The in-range actions are static and outlive a test, so they are cleared to keep one
        // test's counts out of the next.
        BeaconService.getInRangeBeaconActions().clear();
        // croutons of the screens of earlier tests would queue before the alerts
        Crouton.cancelAllCroutons();
    }

    @After
    public void tearDown() {
        // Otto rejects unregistering an object it never registered, so this runs only after
        // startBeacons.
        if (mListening) {
            BusProvider.unregister(this);
        }
        // Reverse order destroys the services last created first.
        for (int i = mServices.size() - 1; i >= 0; i--) {
            mServices.get(i).destroy();
        }
        Database.close();
    }

    /**
     * Creates the services the app has asked Android to start, as Android would: once each.
     */
    private void runStartedServices() {
        Intent intent;
        // Drains every start request the app made; requests for other services are taken off the
        // queue and ignored.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Only the two beacon services are built, each at most once, and only onCreate is run
            // on them, with no start command.
            if (name.equals(BeaconService.class.getName()) && !mCreated.contains(name)) {
                mServices.add(Robolectric.buildService(BeaconService.class, intent).create());
            } else if (name.equals(GimbalBeaconsService.class.getName()) && !mCreated.contains(name)) {
                mServices.add(Robolectric.buildService(GimbalBeaconsService.class, intent).create());
            }
            mCreated.add(name);
        }
    }

    /** Starts the beacon services on the opened sample database, and listens for alerts. */
    private void startBeacons() {
        // The database is opened before BeaconService.start, as in every test here that starts the
        // service.
        Database.getDB(mApp);
        BeaconService.start();
        runStartedServices();
        // Both BeaconService and GimbalBeaconsService must have been requested for two services to
        // exist.
        assertEquals(2, mServices.size());
        BusProvider.register(this);
        mListening = true;
    }

    private static void enter(String place, long time) {
        // An entry at the given time goes through the library's place manager, as a visit on a
        // device would.
        PlaceManager.getInstance().deliverEntry(new Place(place), time);
    }

    private static void see(String beacon, long time) {
        // Repeated sightings at later times let a test move a visit's dwell time forward without
        // waiting.
        BeaconManager.getInstance().deliverSighting(new BeaconSighting(new Beacon(beacon), time));
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of idling with 20 ms sleeps, about 400 ms in all, give posted work time to
        // reach the screen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Collects the text of every TextView under the view, depth first, into the given list and
     * returns that list.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /**
     * Depth-first search that returns the first view of the given type, the view itself included,
     * or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void visitsShowTheirActionsOnScreenOrAsANotification() throws Exception {
        // the app's servers are the stand-in server
        String base = StubServer.start(0).baseUrl();
        // Rewrites every setting whose value holds the sample base URL so it points at the server
        // just started.
        Database.getDB(mApp).execSQL("UPDATE settings SET value = replace(value, '" + StubServer.SAMPLE_BASE + "', '" + base + "')");
        // Closed before the Loader runs, so the app opens the database itself.
        Database.close();
        // the app starts the beacon service itself once its database is open
        ActivityController<DualPanelActivity> main = Robolectric.buildActivity(DualPanelActivity.class,
                StartTest.startFromLoader(null)).setup();
        // No startBeacons here: the two services come only from the start requests the app made
        // while starting up.
        runStartedServices();
        assertEquals(2, mServices.size());

        enter("Beacon 101", mNow);
        // Entering Beacon 101 should show "Welcome to Hall A"; idle gives the screen time to show
        // it.
        idle();
        List<String> onScreen = texts(main.get().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(onScreen.toString(), onScreen.contains("Welcome to Hall A"));

        // no screen takes the dwell alert of Room 201: it becomes a notification
        main.pause();
        enter("Beacon 102", mNow);
        // A sighting 20 s after entry gives no notification yet while one at 30 s gives one, so
        // Room 201's dwell threshold lies between the two.
        see("102", mNow + 20000);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        see("102", mNow + 30000);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You have been in Room 201 for a while: see what is on there.",
                shadowOf(notification).getContentText().toString());
        main.stop().destroy();
    }

    @Test
    public void theDebugScreenListsTheBeaconsSeen() throws InterruptedException {
        startBeacons();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The debug screen is built from its navigation path and added to the activity's content
        // view, so it has a view tree to read.
        BeaconDebug_Fragment screen = (BeaconDebug_Fragment) new Nav("/beacon_debug").fragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        enter("Beacon 101", mNow);
        see("103", mNow + 10000);
        idle();
        List<String> shown = texts(screen.getView(), new ArrayList<String>());
        // The debug log is matched as substrings of the joined list, since each sighting and
        // arrival is printed as text.
        assertTrue(shown.toString(), shown.toString().contains("OnReceivedSighting: BeaconVisit{mIdentifier='103'"));
        assertTrue(shown.toString(), shown.toString().contains("OnArrival:BeaconVisit{mIdentifier='101', mDwellTimeInMilli=null}"));
        // in range: the actions of Hall A (1) and of the Expo Floor (3); triggered: 1
        assertTrue(shown.toString(), shown.contains("1 - 3"));
        // List contains needs a text exactly equal to "1", so the "1 - 3" entry alone would not
        // satisfy it.
        assertTrue(shown.toString(), shown.contains("1"));

        // an emptied limit field keeps the limits as they were
        BeaconService.sAllowedTriggersCount = 5;
        EditText count = (EditText) find(screen.getView(), EditText.class);
        count.setText("");
        // The button is the first Button found under the field's parent.
        find((View) count.getParent(), Button.class).performClick();
        assertEquals(5, BeaconService.sAllowedTriggersCount);
        activity.getSupportFragmentManager().beginTransaction().remove(screen).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void theServiceStartsOnlyOnAListedDeviceWhoseUserOptedIn() {
        Database.getDB(mApp);
        // This model is expected to be off the sample list, so start makes no request.
        ShadowBuild.setModel("Pixel 8");
        BeaconService.start();
        assertEquals(null, shadowOf(mApp).getNextStartedService());

        ShadowBuild.setModel("SM-G920F");
        // The next model is a listed one, yet after disable the start makes no request; only
        // enable then asks for BeaconService.
        BeaconService.disable();
        BeaconService.start();
        assertEquals(null, shadowOf(mApp).getNextStartedService());

        BeaconService.enable();
        assertEquals(BeaconService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theTriggerLimitCountsOnlyTheTriggersOfItsPeriod() {
        // Two trigger times are stored as UTC ISO strings joined by a comma: one 7200000 ms (two
        // hours) ago and one 60000 ms (one minute) ago.
        String hoursAgo = DateUtil.DateBuilder.withDate(new Date(mNow - 7200000)).getUtcIsoString();
        String minuteAgo = DateUtil.DateBuilder.withDate(new Date(mNow - 60000)).getUtcIsoString();
        Prefs.getInstance().put("com.selbero.azimov.beacons.PREF_KEY_TRIGGER_TIMESTAMPS", hoursAgo + "," + minuteAgo);
        startBeacons();
        // With a 3600 s period only the trigger of a minute ago counts, so a limit of 1 is used up
        // and gives no alert, while a limit of 2 leaves room for one.
        BeaconService.sAllowedTriggersPeriodSec = 3600;

        BeaconService.sAllowedTriggersCount = 1;
        enter("Beacon 101", mNow);
        assertEquals(0, mAlerts.size());

        // the trigger of two hours ago is out of the period
        BeaconService.sAllowedTriggersCount = 2;
        enter("Beacon 101", mNow);
        assertEquals(1, mAlerts.size());
        // Only action 1 of Hall A is recorded as triggered.
        assertEquals(Arrays.asList("1"), BeaconService.getTriggeredActionIds());
    }

    @Test
    public void severalActionsInRangeShowTheFallbackMessage() {
        startBeacons();
        // in range of the Expo Floor and Room 201, whose dwell actions have not fired yet
        enter("Beacon 103", mNow);
        enter("Beacon 102", mNow);
        // The three entries give one combined alert with the fallback text and the /map path
        // instead of one alert per action, and the triggered ids are recorded in the order 1, 3,
        // 2.
        enter("Beacon 101", mNow);
        assertEquals(1, mAlerts.size());
        assertEquals("You are near 2 rooms", mAlerts.get(0).getAlertMessage());
        assertEquals("/map", mAlerts.get(0).getPath());
        assertEquals(Arrays.asList("1", "3", "2"), BeaconService.getTriggeredActionIds());
    }

    @Test
    public void anActionWithNoFallbackMessageShowsNoCombinedAlert() {
        startBeacons();
        enter("Beacon 103", mNow);
        enter("Beacon 102", mNow);
        // The sighting 30 s after entry fires Room 201's dwell action; with actions 2 and 3
        // triggered and no fallback message on them, no alert is posted at all.
        see("102", mNow + 30000);
        assertEquals(0, mAlerts.size());
        assertEquals(Arrays.asList("2", "3"), BeaconService.getTriggeredActionIds());
    }

    @Test
    public void theRadarCountAlertNamesItsObject() throws Exception {
        String base = StubServer.start(0).baseUrl();
        // The server then holds one favorite for the sample account, and the count expected in the
        // message below is 1.
        AccountApi.current().putFavorite("attendee@example.com", "schedule_list", 2, 1, "2027-01-01T00:00:00Z");
        Database.getDB(mApp).execSQL("UPDATE settings SET value = replace(value, '" + StubServer.SAMPLE_BASE + "', '" + base + "')");
        // Action 1 now uses placeholders: {:name:} is expected to become Hall A and
        // {:session_live_user_count:} a count from the server.
        Database.getDB(mApp).execSQL("UPDATE beacon_action SET message = '{:session_live_user_count:} in {:name:}' WHERE serial = 1");
        Database.close();
        try {
            startBeacons();
            enter("Beacon 101", mNow);
            // The count needs a server answer, so the test waits for the alert instead of
            // asserting at once.
            SampleAccount.await(mAlerts, 1);
            assertEquals("1 in Hall A", mAlerts.get(0).getAlertMessage());
        } finally {
            // The server's account state is reset even when an assert fails.
            AccountApi.current().reset();
        }
    }

    @Test
    public void theVisitManagerClearsTheSessionAfterARestart() {
        final int[] cleared = {0};
        ProximityServiceLocator.getInstance().setContext(mApp);
        LocalVisitManager visits = new LocalVisitManager(new SessionManager() {
            @Override
            public void clearSessionData() {
                cleared[0]++;
            }
        });
        // After a start, stop and second start, the one broadcast must clear the session exactly
        // once, not once per start.
        visits.start();
        visits.stop();
        visits.start();
        // sendBroadcastSync delivers on this thread, so the counter can be read right after.
        LocalBroadcastManager.getInstance(mApp).sendBroadcastSync(new Intent("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
        assertEquals(1, cleared[0]);
        visits.stop();
    }
}
