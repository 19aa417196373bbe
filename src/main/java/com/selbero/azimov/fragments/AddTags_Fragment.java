/*
 * Lets the user edit an attendee's tags through a TagsController: held tags appear as deletable
 * chips, a search lists matching tags from a cursor loader, and save hands the tags to the
 * controller and leaves the screen. The controller is built in onCreate and observed from
 * onCreateView to onDestroyView, and each change it reports redraws the chips through onTagUpdate.
 * Typing restarts loader 0, so the search list follows the latest text.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

/**
 * Edits the tags of an attendee (/tags_selection, serial = the attendee): the held tags as chips
 * (a tap removes one), a search of all tags (a tap adds one) and a save button.
 */
public class AddTags_Fragment extends Azimov_F implements TagObserver, LoaderManager.LoaderCallbacks<Cursor> {

    private TagsController mController;
    private EllipseFlowLayout mTagsLayout;
    private CursorAdapter mSearchAdapter;
    /**
     * Read by onCreateLoader; updated before each restart so the new loader uses the latest text.
     */
    private String mSearchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // from the menu no attendee is given: the user edits their own tags
        String serial = getNav().getSerial();
        mController = new TagsControllerImpl(serial != null ? serial
                : String.valueOf(AttendeeApi.getInstance().getCurrentAttendeeId(getActivity())));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_tags, container, false);
        mTagsLayout = (EllipseFlowLayout) view.findViewById(R.id.layout_tags_holder);
        // Registered per view and removed in onDestroyView, so a recreated view gets its own
        // registration and chips.
        mController.registerObserver(this);
        // Draws the tags already held, before any change is reported.
        onTagUpdate(mController.getTags());

        mSearchAdapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            @Override
            public void bindView(View row, Context context, Cursor cursor) {
                ((TextView) row).setText(new TagImpl(cursor.getString(0)).getName());
            }
        };
        ListView searchList = (ListView) view.findViewById(R.id.list);
        searchList.setAdapter(mSearchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // CursorAdapter passes the row's _id as id, so the clicked tag is rebuilt from it.
                mController.addTag(new TagImpl(String.valueOf(id)));
            }
        });
        ((EditText) view.findViewById(R.id.edit_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSearchText = s.toString().trim();
                // restartLoader discards the loader of the previous text, so onCreateLoader runs
                // again with mSearchText.
                getLoaderManager().restartLoader(0, null, AddTags_Fragment.this);
            }
        });
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.saveTags();
                // Leaves the screen only after the controller has been asked to save.
                getActivity().onBackPressed();
            }
        });
        // initLoader reuses an existing loader 0 after a configuration change; otherwise it calls
        // onCreateLoader with the current text.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached before the view goes, so the controller no longer calls onTagUpdate on a
        // removed layout.
        mController.removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onTagUpdate(Collection<Tag> tags) {
        // Rebuilt from scratch on each update; only active tags get a chip.
        mTagsLayout.removeAllViews();
        for (final Tag tag : tags) {
            if (tag.isActive()) {
                TagView tagView = new TagView(tag, getNav());
                tagView.enableDelete();
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is captured per loop pass, so each chip removes its own tag.
                        mController.removeTag(tag);
                    }
                });
                mTagsLayout.addView(tagView);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mController.getAllTagsThatMatch(mSearchText);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open for the loader to close, as the loader owns it.
        mSearchAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mSearchAdapter.swapCursor(null);
    }
}
