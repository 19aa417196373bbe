/*
 * Implements every DetailsSection method as a no-op or a fixed empty answer: blank strings, false,
 * null, -1 and a NOT_ATTACHED status. Loader, tab, refresh and listener calls are accepted and
 * ignored, so nothing is ever loaded, drawn or reported back.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.DetailsDisplay;

import org.json.JSONObject;

/**
 * The {@link InvalidSection} is a placeholder section that is never attached
 * and shows nothing.
 */
public class InvalidSection implements DetailsSection {

    @Override
    public void setLoaderCallback(LoaderManager.LoaderCallbacks<Cursor> loaderCallback) {
        
    }
    @Override
    public String getTabCount() {
        return "";
    }
    @Override
    public boolean hasTabExtras() {
        return false;
    }
    @Override
    public void onRefresh() {
        
    }
    @Override
    public DetailsDisplay.EStyle getStyle() {
        // Both the style here and the style options below come back null, so any caller reading
        // them has to cope with null.
        return null;
    }
    @Override
    public View createView() {
        // No view is built; null is returned, which goes with the NOT_ATTACHED status reported by
        // getStatus.
        return null;
    }
    @Override
    public String getHeaderTitle() {
        return "";
    }
    @Override
    public boolean hasHeader() {
        return false;
    }
    @Override
    public void setSectionUpdateListener(SectionUpdateListener listener) {
        
    }
    @Override
    public Status getStatus() {
        // This is the only status the section reports, whatever else has been called on it.
        return Status.NOT_ATTACHED;
    }
    @Override
    public boolean hasPadding() {
        return false;
    }
    @Override
    public int getLoaderId() {
        // -1 is used as the loader id, the same value LabelSection returns, and onCreateLoader
        // below gives null for any id.
        return -1;
    }
    @Override
    public JSONObject getStyleOptions() {
        return null;
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        
    }
    @Override
    public void onTabSelected() {

    }

}
