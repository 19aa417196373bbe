/*
 * Loads and lists the attendees linked to one tag in two loader stages. The constructor starts the
 * links loader, and when its cursor arrives loadAttendees joins the first column of every row into
 * a comma-separated serial string. That string is passed in a Bundle to restart the attendees
 * loader, whose cursor is swapped into the adapter the hosting fragment reads through getAdapter.
 * The header shows the tag itself as a single TagView.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.TagView;

/**
 * Controller that handles showing a list of attendees for a tag
 */
public class TagListController implements TagFragmentController,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids are the only way onCreateLoader and onLoadFinished tell the two stages apart, so
     * the two values must differ within the same LoaderManager.
     */
    private static final int LOADER_ATTENDEES = 122;

    private static final int LOADER_LINKS = 1232;

    private final AttendeeAdapter mAdapter;

    private final Context mContext;

    private final Nav mNav;

    private final LoaderManager mManager;

    private Tag mTag;

    private TagLinks mLinks;

    /**
     * Bundle key that carries the joined serials from loadAttendees to onCreateLoader for the
     * attendees stage.
     */
    private static final String EXTRA_SERIALS = "extra_serials";

    /**
     * Loading starts inside the constructor, so the LoaderManager passed in must already be usable
     * when the controller is built.
     */
    public TagListController(LoaderManager manager, Tag tag,
            AzimovFragment fragment) {
        mContext = fragment.getApplicationContext();
        mNav = fragment.getNav();
        mAdapter = new AttendeeAdapter(fragment.getActivity());
        mLinks = new TagLinks();

        mTag = tag;
        mManager = manager;

        // Load the links of this tag; the attendees are loaded from them
        mManager.restartLoader(LOADER_LINKS, null, this);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void createHeaderView(ViewGroup header) {
        int padding = Util.dpToPixel(10);
        header.setPadding(padding, padding, padding, padding);
        // With attachToRoot set to true, inflate returns the header itself, so the lookup below
        // searches the whole header.
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.header_tag_list, header, true);
        ViewGroup holder = (ViewGroup) view
                .findViewById(R.id.layout_tag_holder);

        // Build a single tag view and place it within the header
        TagView tagView = new TagView(mTag, mNav);
        tagView.setOnClickListener(null); // clear onClick listener
        // The tag view is added to the holder from the inflated layout, not to the header
        // directly, so the layout decides where it sits.
        holder.addView(tagView);
    }

    @Override
    public View createEmptyView() {
        // Returning null supplies no dedicated empty view.
        return null;
    }

    @Override
    public void setScrollState(int scrollState) {
    }

    @Override
    public void onCreate(Bundle savedState) {
    }

    @Override
    public void onRestore(Bundle savedState) {
    }

    @Override
    public void onSave(Bundle stateToSave) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPress() {
        // Returning false leaves back-press handling to the caller.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id other than the two known ones falls through and returns null.
        CursorLoader localLoader = null;

        switch (id) {
        case LOADER_ATTENDEES:
            // args is read without a null check; this stage is only restarted from loadAttendees,
            // which always passes a Bundle.
            localLoader = Attendee.getAttendeesCursorLoader(mContext,
                    args.getString(EXTRA_SERIALS));
            break;
        case LOADER_LINKS:
            localLoader = mLinks.getAttendeesLoaderFor(mTag);
            break;
        default:
            break;
        }

        return localLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case LOADER_ATTENDEES:
            if (mAdapter != null) {
                // The new attendee cursor replaces whatever the adapter showed before.
                mAdapter.swapCursor(cursor);
            }
            break;
        case LOADER_LINKS:
            // A finished links load triggers the second stage rather than updating the list.
            loadAttendees(cursor);
            break;
        default:
            break;
        }
    }

    /**
     * Reads column 0 of each row from the cursor's current position onward; rows "a1" and "b2"
     * give "a1,b2". An empty cursor gives an empty string, and the attendees loader is still
     * restarted with it.
     */
    protected void loadAttendees(Cursor data) {
        String serials = "";

        while (data.moveToNext()) {
            if (serials.length() != 0) {
                serials += ",";
            }

            serials += data.getString(0);
        }

        Bundle extras = new Bundle();
        extras.putString(EXTRA_SERIALS, serials);

        // restartLoader drops any attendees load already in progress, so only the result for the
        // latest links cursor reaches the adapter.
        mManager.restartLoader(LOADER_ATTENDEES, extras, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
