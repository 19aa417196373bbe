/*
 * Carries the outcome of one registration request: the session id that was asked for, the ids in
 * the returned schedule, and an optional warning flag with its text.
 */
package com.pelvaro;

import java.util.ArrayList;
import java.util.List;

public class CitrixRegistrationResult {
    /**
     * The id the request was made for, kept apart from sessionIds so an unregister can still name
     * its session.
     */
    private String sessionId;
    private boolean hasWarning;
    private String warning;
    /**
     * Starts empty and is replaced by the parsed list on success.
     */
    private List<String> sessionIds;

    public CitrixRegistrationResult(String sessionId) {
        sessionIds = new ArrayList<>();
        this.sessionId = sessionId;
    }

    @SuppressWarnings("unused")
    public boolean hasWarning() {
        return hasWarning;
    }

    @SuppressWarnings("unused")
    public void setHasWarning(boolean hasWarning) {
        this.hasWarning = hasWarning;
    }

    @SuppressWarnings("unused")
    public String getWarning() {
        return warning;
    }

    @SuppressWarnings("unused")
    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getSessionId() {
        return sessionId;
    }

    List<String> getSessionIds() {
        return sessionIds;
    }

    void setSessionIds(List<String> sessionIds) {
        this.sessionIds = sessionIds;
    }
}
