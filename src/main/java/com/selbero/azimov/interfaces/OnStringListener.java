package com.selbero.azimov.interfaces;

/**
 * Receives the answer of a string download.
 */
public interface OnStringListener {

    /**
     * Called once when the download is over, whether it succeeded or not.
     *
     * @param success     true when the server answered with a 2xx code
     * @param string      the answer body; on failure the error body, or null when there is none
     * @param onNewThread true when called on the download's worker thread
     */
    public void onStringReady(boolean success, String string, boolean onNewThread);
}
