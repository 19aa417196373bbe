package com.selbero.azimov.services;

/**
 * The direct messages between attendees: the bus events of their sync.
 */
public class AttendeeMessagingApi {

    /**
     * Bus event posted when a sync of the direct messages has finished.
     */
    public static class OnNewDirectMessagesSynced {
        /**
         * true if new messages were received
         */
        public final boolean mReceived;

        /**
         * false means the sync finished without new messages.
         */
        public OnNewDirectMessagesSynced(boolean received) {
            mReceived = received;
        }
    }

    /**
     * Bus event posted when the user has read a conversation.
     */
    public static class OnDirectMessageConversationRead {
    }
}
