/*
 * Drives the app's start under Robolectric: a Loader activity is built and the main looper is run
 * until it starts DualPanelActivity, whose intent then builds the main screen. Screen changes are
 * posted on the event bus as ReplaceInfo and checked through the left panel and the fragment back
 * stack. startFromLoader is also used by other tests; it answers each intro activity with
 * RESULT_OK so the Loader moves on. One test clears the shared Model.CONTEXT and restores it in a
 * finally block, so later tests still see it.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.selbero.azimov.enums.Side;
import com.selbero.azimov.fragments.AroundMe_Fragment;
import com.selbero.azimov.fragments.DirectMessageInbox_Fragment;
import com.selbero.azimov.fragments.InviteFriends_Fragment;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the Loader sets the app up and opens the main screen, which places screens in its
 * panels and keeps their back stack.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Upper bound for the polling in startFromLoader; with 20 ms sleeps, 30000 ms allows roughly
     * 1500 rounds.
     */
    private static final long TIME_OUT_MS = 30000;

    @Test
    public void loaderOpensTheMainScreenWithItsNavigation() throws InterruptedException {
        // The navigation extra must reach the main screen unchanged, and the /around_me path
        // decides which screen fills the left panel.
        Uri navigation = new Nav("/around_me").toUri();
        Intent started = startFromLoader(navigation);
        assertEquals(DualPanelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(navigation, started.getParcelableExtra("navigation"));

        ActivityController<DualPanelActivity> main = Robolectric.buildActivity(DualPanelActivity.class, started).setup();
        assertTrue(main.get().getFragmentBySide(Side.left) instanceof AroundMe_Fragment);
        ViewGroup drawer = (ViewGroup) main.get().findViewById(R.id.menu_drawer_list);
        // The drawer is expected to show one row per navigation tab; the second assert keeps the
        // match from passing with zero tabs.
        assertEquals(NavigationTabs.getInstance(main.get()).getTabs().size(), drawer.getChildCount());
        assertTrue(drawer.getChildCount() > 0);
        // pause, stop and destroy run the rest of the activity's life cycle in order before the
        // next test.
        main.pause().stop().destroy();
    }

    @Test
    public void screensStackUpAndADrawerRowStartsAgain() throws InterruptedException {
        // The returned intent is not used; the Loader runs only so the app is set up before the
        // main screen is built with its own intent.
        startFromLoader(null);
        ActivityController<DualPanelActivity> main = Robolectric.buildActivity(DualPanelActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("navigation", new Nav("/around_me").toUri())).setup();
        FragmentManager manager = main.get().getSupportFragmentManager();

        // Both posts are handled once the looper idles, and each replacement is expected to add
        // one back stack entry, hence the count of 2.
        BusProvider.post(new ReplaceInfo(new Nav("/inbox")));
        BusProvider.post(new ReplaceInfo(new Nav("/friends_invite")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getBackStackEntryCount());
        assertTrue(main.get().getFragmentBySide(Side.left) instanceof InviteFriends_Fragment);

        // Back pops the last entry, so the inbox screen returns to the left panel.
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getFragmentBySide(Side.left) instanceof DirectMessageInbox_Fragment);

        ReplaceInfo fromDrawer = new ReplaceInfo(new Nav("/around_me"));
        // A menu item serial marks the replacement as coming from the drawer, and then the back
        // stack is expected to drop to 0 instead of growing.
        fromDrawer.setMenuItemSerial(1);
        BusProvider.post(fromDrawer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getBackStackEntryCount());
        assertTrue(main.get().getFragmentBySide(Side.left) instanceof AroundMe_Fragment);
        main.pause().stop().destroy();
    }

    @Test
    public void backingOutOfTheIntrosEndsTheStart() {
        // created as after a recreation, so that it does not set the app up again
        Loader loader = Robolectric.buildActivity(Loader.class).create(new Bundle()).get();
        // Request code 1 with RESULT_INTRO_BACKED_OUT makes the Loader finish and start nothing,
        // while RESULT_OK on a second Loader starts the main screen.
        loader.onActivityResult(1, Loader.RESULT_INTRO_BACKED_OUT, null);
        assertTrue(loader.isFinishing());
        assertNull(shadowOf(loader).getNextStartedActivity());

        // A new Loader is built because the first one is already finishing.
        loader = Robolectric.buildActivity(Loader.class).create(new Bundle()).get();
        loader.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        assertEquals(DualPanelActivity.class.getName(),
                shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkBeforeTheAppIsSetUpGoesThroughTheLoader() {
        // Clearing Model.CONTEXT makes the main screen act as if the app has not been set up yet.
        Context context = Model.CONTEXT;
        Model.CONTEXT = null;
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("azimov:///inbox"));
            DualPanelActivity main = Robolectric.buildActivity(DualPanelActivity.class, link).create().get();
            // With no set-up app the main screen finishes at once and hands the link's path to a
            // Loader intent as its navigation extra.
            assertTrue(main.isFinishing());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(Loader.class.getName(), started.getComponent().getClassName());
            assertEquals("/inbox", new Nav((Uri) started.getParcelableExtra("navigation")).getPath());
        } finally {
            Model.CONTEXT = context;
        }

        // a link that plays an interstitial first keeps every param for the screen after it
        Nav interstitial = new Nav(Uri.parse(
                "azimov:///inbox?interstitial_fg_url=http%3A%2F%2F127.0.0.1%2Fintro.mp4&title=Mail"));
        // The interstitial_fg_url param turns the path into /interstitial_video, while getRedirect
        // keeps /inbox together with its other params such as title.
        assertEquals("/interstitial_video", interstitial.getPath());
        Nav after = new Nav(interstitial.getRedirect());
        assertEquals("/inbox", after.getPath());
        assertEquals("Mail", after.getQueryString("title"));
    }

    /**
     * Runs the Loader until it starts the main screen, going through the startup intros if the
     * event has any.
     */
    public static Intent startFromLoader(Uri navigation) throws InterruptedException {
        // The navigation extra is added only when one is given, since one test passes null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Loader.class);
        if (navigation != null) {
            intent.putExtra("navigation", navigation);
        }
        // setup runs create, start and resume, so the Loader begins its work here.
        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class, intent).setup();
        long end = System.currentTimeMillis() + TIME_OUT_MS;
        while (System.currentTimeMillis() < end) {
            // Each round runs the queued main-thread work and then checks what the Loader has
            // started.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(loader.get()).getNextStartedActivity();
            // An intro activity is answered with RESULT_OK on request code 1 and the loop goes on;
            // any other started activity ends the loop, and by then the Loader must be finishing.
            if (started != null && started.getComponent().getClassName().equals(LoaderIntro_Activity.class.getName())) {
                loader.get().onActivityResult(1, android.app.Activity.RESULT_OK, null);
            } else if (started != null) {
                assertTrue(loader.get().isFinishing());
                return started;
            }
            // At 20 ms per round the loop checks about fifty times a second until TIME_OUT_MS runs
            // out.
            Thread.sleep(20);
        }
        // Reached only when 30 seconds pass with no main screen started.
        throw new AssertionError("the Loader did not open the main screen");
    }
}
