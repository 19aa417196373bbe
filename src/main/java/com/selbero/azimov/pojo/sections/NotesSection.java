/*
 * Shows an editable note on the object and writes it to the user database when the page pauses.
 * initView reads the stored note for the key of pid, type and serial and keeps it as the last
 * saved text. saveNote compares the editor against that text, then deletes, updates or inserts the
 * row and records the new text. saveNote does nothing until initView has made the editor.
 */
package com.selbero.azimov.pojo.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's own note on the object, kept in the user database (NoteFavorites) and saved when
 * the page pauses.
 */
public class NotesSection extends DetailsSectionImpl implements LifeCycleObserver {

    private static final String TABLE = "NoteFavorites";
    /**
     * The three placeholders take the values of getKey in this order.
     */
    private static final String WHERE = "pid = ? AND type = ? AND serial = ?";

    private EditText mEditNote;
    /**
     * Starts empty, so an object with no stored note, or a null note, matches an untouched empty
     * editor and causes no write.
     */
    private String mSavedNote = "";

    /**
     * Create the section from its details_display row
     */
    public NotesSection(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    private String[] getKey() {
        return new String[]{Model.getPid(), mDataObject.getType(), String.valueOf(mDataObject.serial())};
    }

    @Override
    protected View initView() {
        Cursor cursor = UserData.getInstance().getdb().query(TABLE, new String[]{"note"}, WHERE,
                getKey(), null, null, null);
        // Only the first matching row is read, and a null note keeps the empty default.
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            mSavedNote = cursor.getString(0);
        }
        cursor.close();

        mEditNote = (EditText) View.inflate(getContext(), R.layout.section_notes, null);
        mEditNote.setText(mSavedNote);
        return mEditNote;
    }

    /**
     * Stores the note when it changed; an emptied note is deleted.
     */
    public void saveNote() {
        // Null until initView runs, for example when the page pauses before this section's view is
        // made.
        if (mEditNote == null) {
            return;
        }
        String note = mEditNote.getText().toString();
        // Unchanged text skips the database, so repeated pauses neither rewrite the timestamp nor
        // reset synchronised.
        if (note.equals(mSavedNote)) {
            return;
        }
        SQLiteDatabase db = UserData.getInstance().getdb();
        // An emptied note removes the row instead of storing an empty string.
        if (note.length() == 0) {
            db.delete(TABLE, WHERE, getKey());
        } else {
            ContentValues values = new ContentValues();
            values.put("note", note);
            values.put("timestamp", DateUtil.DateBuilder.withDateNow().getUtcIsoString());
            values.put("synchronised", 0);
            // update returns the number of rows changed. Zero means no row exists for the key yet,
            // so the key columns are added and the row is inserted.
            if (db.update(TABLE, values, WHERE, getKey()) == 0) {
                values.put("pid", Model.getPid());
                values.put("type", mDataObject.getType());
                values.put("serial", mDataObject.serial());
                db.insert(TABLE, null, values);
            }
        }
        // Set after the write, so the next pause compares against what is now stored.
        mSavedNote = note;
    }

    @Override
    public void onPause() {
        // Of the lifecycle hooks here, only pause does any work; the others are empty.
        saveNote();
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
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPress() {
        return false;
    }
}
