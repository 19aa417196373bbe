/*
 * Opens the details screen for objects of the sample event and checks the texts it shows. open
 * shows a DetailsView_Fragment for a Nav, runs the main looper for about a second while the
 * section loaders finish, then gathers the text of every visible TextView; other tests reuse it to
 * check details screens. The second test logs the sample account in against StubServer and waits
 * on the bus for the attendee data before reading where it was stored.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.SampleAccount;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.stubserver.StubServer;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Opening the details of the sample event's objects shows their sections.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsView_FragmentTest {

    /**
     * Opens the details of an object and gives the texts on screen once its loaders are done.
     */
    static List<String> open(String path, long serial) throws InterruptedException {
        Nav nav = new Nav(path);
        // The serial travels in the Nav as a string, so the long is turned into its decimal form.
        nav.setSerial(String.valueOf(serial));
        return open(nav);
    }

    static List<String> open(Nav nav) throws InterruptedException {
        DetailsView_Fragment fragment = new DetailsView_Fragment();
        Screens.show(fragment, nav);
        // the section loaders run on their own threads
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> texts = new ArrayList<String>();
        collect(fragment.getView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, so sections the
        // screen hides never reach the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Only attached children are walked; unlike ListScreensTest.texts, this does not build
        // rows from an adapter.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void openingAnObjectShowsItsSections() throws InterruptedException {
        // a link in the path form, as the app writes it, looked up in the database opened at start
        Database.getDB(RuntimeEnvironment.getApplication());
        List<String> event = open(new Nav(URI.create("azimov:///event/101")));
        Screens.assertContains(event, "Opening Keynote", "Hall A", "Keynotes", "Buy tickets", "#OpeningKeynote",
                "Session page", "Share my schedule", "Ada Lovelace", "Grace Hopper");
        // hidden: the participants need a login, the feedback a session that has started
        assertFalse(event.toString(), event.contains("Blake Builder"));
        assertFalse(event.toString(), event.contains("How did you like the session?"));

        // A link that names the event by original_serial resolves through obj() to the event with
        // that name.
        assertEquals("Opening Keynote", ((Event) new Nav(URI.create("azimov:///event?original_serial=S-101")).obj()).name());

        Screens.assertContains(open("/venue", 2), "Hall A", "Session rooms", "Opening Keynote", "Day Two Keynote");
        // an event without a venue has no venue section
        Database.getDB().execSQL("UPDATE event SET venue = NULL WHERE serial = 110");
        List<String> party = open("/event", 110);
        Screens.assertContains(party, "Closing Party");
        assertFalse(party.toString(), party.contains("Where"));
        Screens.assertContains(open("/index", 202), "Grace Hopper", "Speakers", "Data at Scale", "Speaker page");
        Screens.assertContains(open("/attendee", 1001), "Blake Builder", "ANDROID", "MARKETING", "Add tags");
    }

    @Test
    public void anAttendeesDataFromTheWebIsKeptWhereItsDetailsReadIt() throws Exception {
        // the attendee API answers only a logged-in user
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SampleAccount.useServer(activity, StubServer.start(), "account/live_authenticate", "account/live_profile",
                "account/favorite_sync", "account/feedback_sync", "account/attendee_data");
        // Turns on loading attendee data from the web, and the settings cache is rebuilt next so
        // the new value is read.
        Database.getDB(activity).execSQL(
                "INSERT INTO settings VALUES ('CONFIG_attendee_data_extension_from_web', '1', NULL)");
        Settings.reinitSettingsKVcache();
        SampleAccount.login(activity);
        final List<String> loaded = new ArrayList<String>();
        Object subscriber = new Object() {
            @Subscribe
            public void onLoaded(AuxAttendeeSyncApi.OnAttendeeDataLoaded event) {
                loaded.add(event.mSerial);
            }
        };
        // Registered before the screen opens, so the loaded event cannot be missed; the finally
        // block unregisters and logs out even when the wait fails.
        BusProvider.register(subscriber);
        try {
            open("/attendee", 1);
            SampleAccount.await(loaded, 1);
        } finally {
            BusProvider.unregister(subscriber);
            AttendeeApi.getInstance().logout(activity);
        }
        // The email of attendee 1 must now be in aux_attendee_data of the user data, under
        // serial_ref 1 and key email.
        Cursor c = UserData.getInstance().getdb().query("aux_attendee_data", new String[]{"value"},
                "serial_ref = ? AND key = ?", new String[]{"1", "email"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("attendee@example.com", c.getString(0));
        c.close();
        Database.close();
    }
}
