/*
 * Holds the session ids read from an attendee's schedule; setSessionIds stores the given list
 * itself, not a copy.
 */
package com.pelvaro;

import java.util.ArrayList;
import java.util.List;

class CitrixPersonalSchedule {
    private List<String> sessionIds;
    CitrixPersonalSchedule() {
        sessionIds = new ArrayList<>();
    }

    List<String> getSessionIds() {
        return sessionIds;
    }

    void setSessionIds(List<String> sessionIds) {
        this.sessionIds = sessionIds;
    }
}
