package com.selbero.azimov.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Nav nav = new Nav(path);
        nav.setSerial(String.valueOf(serial));
        Bundle args = new Bundle();
        NavUtil.insertNavToBundle(nav, args);
        DetailsView_Fragment fragment = new DetailsView_Fragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void openingAnObjectShowsItsSections() throws InterruptedException {
        List<String> event = open("/event", 101);
        assertContains(event, "Opening Keynote", "Hall A", "Keynotes", "Buy tickets", "#OpeningKeynote",
                "Session page", "Share my schedule", "Ada Lovelace", "Grace Hopper");
        // hidden: the participants need a login, the feedback a session that has started
        assertFalse(event.toString(), event.contains("Blake Builder"));
        assertFalse(event.toString(), event.contains("How did you like the session?"));

        assertContains(open("/venue", 2), "Hall A", "Session rooms", "Opening Keynote", "Day Two Keynote");
        assertContains(open("/index", 202), "Grace Hopper", "Speakers", "Data at Scale", "Speaker page");
        assertContains(open("/attendee", 1001), "Blake Builder", "ANDROID", "MARKETING", "Add tags");
    }

    private static void assertContains(List<String> texts, String... expected) {
        for (String text : expected) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }
}
