package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * For the screen tests: a screen shown with its link, and texts looked for on it.
 */
final class Screens {

    /**
     * Only static helpers, so no instances.
     */
    private Screens() {
    }

    /**
     * Shows the screen with the link as its "navigation" argument in a new activity.
     */
    static FragmentActivity show(Fragment fragment, Nav nav) {
        // Each call makes a new activity. The fragment is added, not replaced.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Bundle args = new Bundle();
        NavUtil.insertNavToBundle(nav, args);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /**
     * Every expected text must be present. The message lists all texts to help find the missing
     * one.
     */
    static void assertContains(List<String> texts, String... expected) {
        for (String text : expected) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }
}
