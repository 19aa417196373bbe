package com.selbero.azimov.otto;

/**
 * Bus event for the action bar's busy indicator: a positive token starts a piece of work, the
 * matching negative token ends it.
 */
public class ActionBarIndicatorToken {

    private final long mTimeToken;

    /**
     * @param timeToken positive to start, negative to stop
     */
    public ActionBarIndicatorToken(long timeToken) {
        // A start and its stop use the same value with opposite signs, for example 42 and -42. 0
        // is neither.
        mTimeToken = timeToken;
    }

    /**
     * @return the token
     */
    public long getTimeToken() {
        return mTimeToken;
    }
}
