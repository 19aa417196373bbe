/*
 * Checks that EmptyView shows one state at a time: the view added from outside is the state 0
 * view, and a ProgressBar of its own is shown in state 1.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ProgressBar;

import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The matches screen shows its message in state 0 and a progress wheel in state 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmptyViewTest {

    @Test
    public void stateZeroShowsTheAddedViewStateOneTheProgress() {
        EmptyView empty = new EmptyView(RuntimeEnvironment.getApplication());
        View message = new View(RuntimeEnvironment.getApplication());
        empty.addView(message);
        empty.setState(1);
        assertSame(message, empty.getStateView(0));
        assertEquals(View.GONE, message.getVisibility());
        // The progress bar is the first child, ahead of the added message.
        View progress = empty.getChildAt(0);
        assertEquals(ProgressBar.class, progress.getClass());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Going back to state 0 swaps the visibilities again.
        empty.setState(0);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
