/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.richpush.RichPushManager (the SDK is not
 * served here; see com.urbanairship.UAirship): the rich push inbox, filled by
 * PushManager.deliverPush.
 */
package com.urbanairship.richpush;

import android.os.Bundle;

/**
 * Holds the rich push inbox.
 */
public class RichPushManager {

    /** The push extra that holds a rich message's id; a push with it is a rich push. */
    public static final String EXTRA_RICH_PUSH_ID = "_uamid";

    private final RichPushInbox mInbox = new RichPushInbox();

    /**
     * @param extras a push's extras
     * @return true if the push carries a rich message
     */
    public static boolean isRichPushMessage(Bundle extras) {
        return extras != null && extras.containsKey(EXTRA_RICH_PUSH_ID);
    }

    /** @return the inbox */
    public RichPushInbox getRichPushInbox() {
        return mInbox;
    }
}
