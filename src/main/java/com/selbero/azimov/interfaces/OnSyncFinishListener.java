package com.selbero.azimov.interfaces;

/**
 * Called when a request to the sync server has finished.
 */
public interface OnSyncFinishListener {

    /**
     * @param success      true if the request succeeded
     * @param responseCode the HTTP response code of a failed transfer, else 0
     */
    void onFinish(boolean success, int responseCode);
}
