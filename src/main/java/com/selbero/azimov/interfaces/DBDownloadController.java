package com.selbero.azimov.interfaces;

/**
 * Downloads new databases and switches to them.
 */
public interface DBDownloadController extends LifeCycleObserver, DatabaseProgressObserver {

    /**
     * Opens the newly downloaded database, if there is one.
     */
    void switchToNewDb();
}
