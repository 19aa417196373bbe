/*
 * Checks the push message store: a message added twice under one id stays a single row, and
 * marking it read changes which cursor counts it. Asked with false, the cursor counts the message
 * only while it is unread; asked with true, it counts it once read.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local push message store.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentStorageTest {

    @Test
    public void pushMessagesKeepTheirLinkAndReadState() {
        PersistentStorage storage = new PersistentStorage();
        storage.open(RuntimeEnvironment.getApplication());
        storage.addPushMessage("p1", "Doors open", PersistentStorage.PushMessageState.UNREAD, "url",
                "http://127.0.0.1/doors");
        // the same push again changes nothing
        storage.addPushMessage("p1", "Doors open", PersistentStorage.PushMessageState.UNREAD, "url", null);

        // The second add passed null for the link, so this shows the duplicate did not overwrite
        // the first row's link.
        assertEquals("http://127.0.0.1/doors", storage.getMessageExtraUrl("p1"));
        assertEquals(1, count(storage.pushMessagesCursor(false)));

        storage.setPushMessageState("p1", PersistentStorage.PushMessageState.READ);
        assertEquals(0, count(storage.pushMessagesCursor(false)));
        assertEquals(1, count(storage.pushMessagesCursor(true)));
        storage.close();
    }

    /**
     * Each cursor is closed right after counting, so none stays open across the checks that
     * follow.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
