package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

/**
 * The screen that shows the details of one data object: it hosts the sections the
 * DetailsController builds and runs their loaders.
 */
public interface DetailsView {

    /**
     * @return the activity the details are shown in
     */
    public Activity getActivity();

    /**
     * @return the arguments of the screen; they hold the "navigation" Uri of the object
     */
    public Bundle getArguments();

    /**
     * @return the loader callback that routes each loader to the section owning its id
     */
    public LoaderManager.LoaderCallbacks<Cursor> getCallBack();

    /**
     * Registers a section that follows the life cycle of the screen
     *
     * @param observer the observer to call on each life cycle step
     */
    public void addLifeCycleObserver(LifeCycleObserver observer);
}
