/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.richpush.RichPushInbox (the SDK is not
 * served here; see com.urbanairship.UAirship): the rich messages received, kept in memory.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rich messages received.
 */
public class RichPushInbox {

    private final List<RichPushMessage> mMessages = new ArrayList<>();

    /**
     * Adds a message, unread and sent now, unless the inbox already holds one with its id.
     *
     * @param messageId the message's id
     * @param title     the message's title
     */
    public synchronized void addMessage(String messageId, String title) {
        if (getMessage(messageId) == null) {
            mMessages.add(0, new RichPushMessage(messageId, title, new Date()));
        }
    }

    /**
     * @param messageId the message's id
     * @return the message with that id, or null
     */
    public synchronized RichPushMessage getMessage(String messageId) {
        for (RichPushMessage message : mMessages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /** @return the messages, newest first */
    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<>(mMessages);
    }
}
