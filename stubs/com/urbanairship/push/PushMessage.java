/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.push.PushMessage (the SDK is not served
 * here; see com.urbanairship.UAirship): one push, as the bundle of extras it arrived with.
 */
package com.urbanairship.push;

import android.os.Bundle;

/**
 * A received push.
 */
public class PushMessage {

    /** The extra that holds the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    /** The extra that holds the push's id. */
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.CANONICAL_PUSH_ID";

    private final Bundle mPushBundle;

    /**
     * @param pushBundle the extras the push arrived with
     */
    public PushMessage(Bundle pushBundle) {
        mPushBundle = pushBundle != null ? pushBundle : new Bundle();
    }

    /** @return the push's id, or null */
    public String getCanonicalPushId() {
        return mPushBundle.getString(EXTRA_PUSH_ID);
    }

    /** @return the alert text, or null */
    public String getAlert() {
        return mPushBundle.getString(EXTRA_ALERT);
    }

    /** @return all the push's extras */
    public Bundle getPushBundle() {
        return mPushBundle;
    }

    @Override
    public String toString() {
        return "PushMessage{id=" + getCanonicalPushId() + ", alert=" + getAlert() + "}";
    }
}
