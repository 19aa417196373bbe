/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.richpush.RichPushMessage (the SDK is not
 * served here; see com.urbanairship.UAirship): one message of the rich push inbox.
 */
package com.urbanairship.richpush;

import java.util.Date;

/**
 * A message of the rich push inbox.
 */
public class RichPushMessage {

    private final String mMessageId;
    private final String mTitle;
    private final Date mSentDate;
    private volatile boolean mRead;

    RichPushMessage(String messageId, String title, Date sentDate) {
        mMessageId = messageId;
        mTitle = title;
        mSentDate = sentDate;
    }

    /** @return the message's id */
    public String getMessageId() {
        return mMessageId;
    }

    /** @return the message's title */
    public String getTitle() {
        return mTitle;
    }

    /** @return when the message was sent */
    public Date getSentDate() {
        return mSentDate;
    }

    /** @return true once the message is marked read */
    public boolean isRead() {
        return mRead;
    }

    /**
     * Marks the message read.
     */
    public void markRead() {
        mRead = true;
    }
}
