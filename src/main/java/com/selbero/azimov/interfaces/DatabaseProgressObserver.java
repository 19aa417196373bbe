package com.selbero.azimov.interfaces;

/**
 * Follows the download of a database.
 */
public interface DatabaseProgressObserver {

    /**
     * @param progress the download progress, 0 to 100
     */
    void onProgress(int progress);

    /**
     * @param error the message of a failed download
     */
    void onDatabaseDownloadError(String error);
}
