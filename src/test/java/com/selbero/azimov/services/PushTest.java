/*
 * Runs one push through the whole app: UAirship is reset and the app started from its loader, then
 * a rich push is delivered straight to the push manager. The notification it posts is read back
 * through Robolectric's shadow notification manager. A DualPanelActivity opened on "/richpush"
 * must list the message and open it on a click. A bus event then moves the same activity to
 * settings, where the opt-in switch turns user notifications off. A fresh take-off afterwards must
 * still read them as off. Each fragment change is awaited by idling the main looper before the
 * next lookup.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.StartTest;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.fragments.PushMessageList_Fragment;
import com.selbero.azimov.fragments.RichPushMessage_Fragment;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import com.urbanairship.richpush.RichPushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Push on the sample event: the service takes off once the database is open, and a rich push
 * reaches the notifications, the inbox, its message screen and the settings switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() {
        // Closes the database the app opened, so the next test starts without it.
        Database.close();
    }

    /**
     * The steps share one app and one activity, so they must run in this order: deliver, check
     * notification, open inbox, open message, open settings, opt out, restart.
     */
    @Test
    public void aRichPushIsNotifiedListedAndOpenedAndTheSettingsSwitchTurnsNotificationsOff() throws Exception {
        // the service of an earlier test's app would post to that app
        UAirship.land();
        // The app has to be running before the push arrives, since the service takes off once the
        // database is open.
        StartTest.startFromLoader(null);
        // The bundle carries the alert text and the rich push id "m1"; the same alert text is
        // expected as the notification text, the inbox row title and the message title.
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Doors open at nine");
        push.putString(RichPushManager.EXTRA_RICH_PUSH_ID, "m1");
        PushManager.shared().deliverPush(new PushMessage(push));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is read, so this push must be the only one posted so
        // far.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Doors open at nine", shadowOf(notification).getContentText());

        // The navigation extra holds the URI of a Nav to "/richpush", which puts the message list
        // on the left side; setup() takes the activity through create, start and resume.
        ActivityController<DualPanelActivity> main = Robolectric.buildActivity(DualPanelActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("navigation", new Nav("/richpush").toUri())).setup();
        ListView inbox = ((PushMessageList_Fragment) main.get().getFragmentBySide(Side.left)).getListView();
        assertEquals(1, inbox.getAdapter().getCount());
        View row = inbox.getAdapter().getView(0, null, inbox);
        assertEquals("Doors open at nine", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Clicking the row replaces the left fragment, but the transaction only runs once the main
        // looper is idled below.
        inbox.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment message = main.get().getFragmentBySide(Side.left);
        assertTrue(message instanceof RichPushMessage_Fragment);
        assertEquals("Doors open at nine", ((TextView) message.getView().findViewById(R.id.title)).getText().toString());

        // Navigation is asked for through the bus rather than an intent, and again needs the
        // looper idled before the new left fragment can be searched.
        BusProvider.post(new ReplaceInfo(new Nav("/settings")));
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // The switch is found by its visible label, and exactly one match is assumed.
        main.get().getFragmentBySide(Side.left).getView().findViewsWithText(found, "Receive notifications",
                View.FIND_VIEWS_WITH_TEXT);
        Switch optIn = (Switch) found.get(0);
        assertTrue(optIn.isChecked());
        // A click toggles the switch off, which must reach the push manager at once.
        optIn.performClick();
        assertFalse(PushManager.shared().getUserNotificationsEnabled());
        // The activity is torn down before UAirship is landed, so nothing of it outlives the app
        // it used.
        main.pause().stop().destroy();

        // and they stay off when the app takes off again
        UAirship.land();
        // Re-initialises through the app's own entry point, so the assertion below reads the
        // preference as it was persisted.
        UrbanAirship.initAirMail(RuntimeEnvironment.getApplication());
        assertFalse(PushManager.shared().getUserNotificationsEnabled());
    }
}
