/*
 * Binds two cursor rows, one with a sender and one with none, into the same hand-built row view,
 * as a list reusing a row would. The adapter's cursor hooks are overridden to read column 0 as the
 * attendee serial and column 1 as the message, with layout id 0, so the test looks only at how
 * bindView uses them with the sample database.
 */
package com.selbero.azimov.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Database;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Message rows on the sample event: the sender of each message.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeMessageAdapterTest {

    @After
    public void tearDown() {
        Database.close();
    }

    @Test
    public void aMessageWithNoSenderShowsNoneInARecycledRow() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Opens the sample database, in which attendee 1001 is expected to be named Blake Builder.
        Database.getDB(activity);
        Fragment fragment = new Fragment();
        // The adapter is given a fragment, so one with no view is added to a live activity and its
        // transaction is run at once.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "list").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        AttendeeMessageAdapter adapter = new AttendeeMessageAdapter(fragment, null) {
            @Override
            protected String getMessage(Cursor cursor) {
                return cursor.getString(1);
            }

            @Override
            protected Attendee getAttendee(Cursor c) {
                // A null attendee column gives a null attendee, the case the second row checks.
                return c.isNull(0) ? null : new Attendee(c.getLong(0));
            }

            @Override
            protected int getLayoutResId(Cursor cursor) {
                return 0;
            }
        };
        // The row holds only the three views bindView looks up by id: an ImageView thumbnail and
        // two TextViews.
        LinearLayout row = new LinearLayout(activity);
        for (int id : new int[]{R.id.thumbnail, R.id.sender_name, R.id.message}) {
            View view = id == R.id.thumbnail ? new ImageView(activity) : new TextView(activity);
            view.setId(id);
            row.addView(view);
        }
        MatrixCursor messages = new MatrixCursor(new String[]{"attendee", "message"});
        messages.addRow(new Object[]{1001, "See you at the keynote"});
        messages.addRow(new Object[]{null, "Doors open at nine"});

        messages.moveToPosition(0);
        adapter.bindView(row, activity, messages);
        TextView sender = (TextView) row.findViewById(R.id.sender_name);
        assertEquals("Blake Builder", sender.getText().toString());
        // The same row is bound again, so the sender text and thumbnail click listener from the
        // first bind must not carry over to the message with no sender.
        messages.moveToPosition(1);
        adapter.bindView(row, activity, messages);
        assertEquals(View.GONE, sender.getVisibility());
        assertFalse(row.findViewById(R.id.thumbnail).hasOnClickListeners());
    }
}
