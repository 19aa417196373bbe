/*
 * Represents one answer to one question of one feedback set for an object, and reads or writes its
 * row in the FeedbackAnswers table under the current profile's pid. The key of object id, set id
 * and question serial is fixed at construction. The answer text is set with setAnswer and
 * persisted with saveToDb, which inserts, updates or deletes depending on whether a row exists and
 * whether the text is empty. Column names come from the FeedbackAnswers parent, and every query
 * matches on all four key columns.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class FeedbackAnswer extends FeedbackAnswers {
    private static final String TAG = FeedbackAnswer.class.getSimpleName();
    private Context mContext;

    private String mObjectId;
    private int mSetId;
    private int mQuestionSerial;
    private String mAnswer = "";

    /**
     * Stores only the key; the answer starts empty and nothing is read from the database until a
     * method asks.
     */
    public FeedbackAnswer(Context context, String objectId, int setId, int questionSerial) {

        mContext = context;
        mObjectId = objectId;
        mSetId = setId;
        mQuestionSerial = questionSerial;
    }

    /**
     * True when a row exists for this profile and key, whatever its answer holds.
     */
    public boolean doesDbHaveAnswer() {
        SQLiteDatabase db = UserData.getInstance().getdb();

        boolean hasSubmitted = false;
        Cursor cursor = db.rawQuery(
                "SELECT " + COL_SERIAL + " FROM " + TABLE_NAME + " WHERE " +
                        COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=?",
                new String[]{
                        Model.getPid(),
                        mObjectId,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)
                });
        if (cursor.moveToFirst()) {
            hasSubmitted = true;
        }
        cursor.close();
        return hasSubmitted;
    }

    public void saveToDb() {
        SQLiteDatabase db = UserData.getInstance().getdb();

        // The existence lookup runs as its own query and decides the branch: update or delete for
        // a stored row, insert or nothing otherwise.
        if (doesDbHaveAnswer()) {
            // Because setAnswer trims, an answer of only spaces counts as empty here and removes
            // the stored row.
            if (!DataUtil.isStringEmpty(mAnswer)) {
                // UPDATE
                ContentValues values = new ContentValues();
                values.put(COL_ANSWER, mAnswer);
                values.put(COL_TIMESTAMP, DateUtil.DateBuilder.withDateNow().getUtcIsoString());
                // Clearing the flag makes the edited row appear again among the unsynchronised
                // answers.
                values.put(COL_SYNCHRONISED, 0);

                db.update(
                        TABLE_NAME,
                        values,
                        COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=?",
                        new String[]{
                                Model.getPid(),
                                mObjectId,
                                String.valueOf(mSetId),
                                String.valueOf(mQuestionSerial)
                        });

            } else {
                // Answer is empty, so delete the entry
                db.delete(
                        TABLE_NAME,
                        COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=?",
                        new String[]{
                                Model.getPid(),
                                mObjectId,
                                String.valueOf(mSetId),
                                String.valueOf(mQuestionSerial)
                        });
            }

        } else if (!DataUtil.isStringEmpty(mAnswer)) {
            // INSERT
            ContentValues values = new ContentValues();
            // An empty answer with no stored row writes nothing. The insert leaves timestamp and
            // synchronised to their column defaults, the insert time and 0.
            values.put(COL_PID, Model.getPid());
            values.put(COL_SERIAL, mObjectId);
            values.put(COL_SET_ID, mSetId);
            values.put(COL_QST_SERIAL, mQuestionSerial);
            values.put(COL_ANSWER, mAnswer);

            db.insert(TABLE_NAME, null, values);

        }
    }

    /**
     * Returns the stored text, or null when no row matches; mAnswer is left unchanged.
     */
    public String getAnswerFromDb() {

        String feedback = null;

        SQLiteDatabase db = UserData.getInstance().getdb();

        Cursor cursor = db.rawQuery(
                "SELECT " + COL_ANSWER + " FROM " + TABLE_NAME + " WHERE " +
                        COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=? ",
                new String[]{
                        Model.getPid(),
                        mObjectId,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)
                });
        if (cursor.moveToFirst()) {
            feedback = cursor.getString(cursor.getColumnIndexOrThrow(COL_ANSWER));
        }
        cursor.close();
        return feedback;
    }

    /**
     * True only when a row exists and its flag is exactly 1; a missing row reads as false.
     */
    public boolean isSynchronized() {
        boolean isSynchronized = false;
        SQLiteDatabase db = UserData.getInstance().getdb();

        Cursor cursor = db.rawQuery(
                "SELECT " + COL_SYNCHRONISED + " FROM " + TABLE_NAME + " WHERE " +
                        COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=? ",
                new String[]{
                        Model.getPid(),
                        mObjectId,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)
                });
        if (cursor.moveToFirst()) {

            int syncedVal = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SYNCHRONISED));

            if (syncedVal == 1) {
                isSynchronized = true;
            } else {
                isSynchronized = false;
            }


        }
        cursor.close();
        return isSynchronized;
    }

    /**
     * Mark this feedback as synchronized
     */
    public void setSynchronized() {
        // Marks every row matching the full key, whatever its answer text.
        ContentValues values = new ContentValues();
        values.put(COL_SYNCHRONISED, 1);

        getDb().update(
                TABLE_NAME,
                values,
                COL_PID + " = ? AND " + COL_SERIAL + " = ? AND " + COL_SET_ID + " = ? AND " + COL_QST_SERIAL + " = ?",
                new String[]{
                        Model.getPid(),
                        mObjectId,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)
                });
    }

    public String getAnswer() {
        return mAnswer;
    }

    /**
     * Null becomes an empty string and surrounding whitespace is trimmed, so mAnswer is never
     * null.
     */
    public void setAnswer(String answer) {
        if (answer == null) {
            answer = "";
        }
        mAnswer = answer.trim();
    }

    public int getQuestionSerial() {
        return mQuestionSerial;
    }

    @Override
    public String toString() {
        return "[FeedbackAnswer] evt_serial: " + mObjectId + ", set: " + mSetId + ", q_serial " + mQuestionSerial + ", answer: " + mAnswer;
    }

    /**
     * The parent's equals check must pass before the key fields and answer text are compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FeedbackAnswer))
            return false;
        if (!super.equals(o))
            return false;

        FeedbackAnswer that = (FeedbackAnswer) o;

        if (mQuestionSerial != that.mQuestionSerial)
            return false;
        if (mSetId != that.mSetId)
            return false;
        if (mAnswer != null ? !mAnswer.equals(that.mAnswer) : that.mAnswer != null)
            return false;
        return mObjectId.equals(that.mObjectId);
    }

    /**
     * Combines the parent hash with the same fields equals compares, using the usual
     * multiply-by-31 pattern.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mObjectId.hashCode();
        result = 31 * result + mSetId;
        result = 31 * result + mQuestionSerial;
        result = 31 * result + (mAnswer != null ? mAnswer.hashCode() : 0);
        return result;
    }
}
