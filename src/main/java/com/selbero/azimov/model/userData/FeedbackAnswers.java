/*
 * Keeps feedback answers per profile in the FeedbackAnswers table, with rows keyed by pid, object
 * serial, feedback set and question serial, plus a timestamp and a synchronised flag. User edits
 * through updateAnswer or FeedbackAnswer leave the flag at 0. Server answers from
 * insertFeedbackByType and saveAnswerFromSync are stored already synchronised. Outgoing sync reads
 * getUnSynchronizedItemsCursor, then calls setSynchronized with each _id and the answer sent. Set
 * ids are looked up in the feedback_set table through Database, and question serial -1 holds a
 * per-event required-feedback state with its own queries and bus event.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAnswers extends UserDataBase {

    public static final String TAG = FeedbackAnswers.class.getSimpleName();
    public static final String TABLE_NAME = "FeedbackAnswers";
    public static final String COL_PID = "pid";
    /**
     * Holds the object serial of an answer, which the methods pass around as a string.
     */
    public static final String COL_SERIAL = "event_Serial";
    public static final String COL_SET_ID = "set_id";
    public static final String COL_QST_SERIAL = "question_serial";
    public static final String COL_ANSWER = "ANSWER";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_SYNCHRONISED = "synchronised";
    /**
     * Schema for new tables: timestamp defaults to the insert time and synchronised to 0.
     */
    public static final String CREATE_TABLE =

            "CREATE TABLE " + TABLE_NAME + " ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_PID + " TEXT, " +
                    COL_SERIAL + " INTEGER, " +
                    COL_SET_ID + " INTEGER, " +
                    COL_QST_SERIAL + " INTEGER, " +
                    COL_ANSWER + " TEXT, " +
                    COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    COL_SYNCHRONISED + " INTEGER DEFAULT(0) );";

    /**
     * Columns added to older tables; rows already present get timestamp 0 and synchronised 0.
     */
    public static final String UPDATE_v7a = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_TIMESTAMP + " TIMESTAMP DEFAULT(0)";
    public static final String UPDATE_v7b = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_SYNCHRONISED + " INTEGER DEFAULT(0)";

    /**
     * Returns all unsynchronized answers from the database. The results are
     * ordered by event.
     */
    public static Cursor getUnSynchronizedItemsCursor() {
        // Selects the current profile's rows with flag 0, ordered by object serial; the caller
        // must close the cursor.
        return getDb()
                .query(
                        TABLE_NAME,
                        new String[]{COL_SERIAL, COL_SET_ID, COL_QST_SERIAL,
                                COL_TIMESTAMP, COL_ANSWER, "_id"}, COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0",
                                new String[]{Model.getPid()}, null, null,
                                FeedbackAnswers.COL_SERIAL);
    }

    /**
     * Stores a server answer as already synchronised, so it is not sent back.
     */
    public static boolean saveAnswerFromSync(String objectSerial, long qSerial, String answer, String timestamp) {
        return saveAnswer(objectSerial, qSerial, answer, timestamp, true);
    }


    /**
     * Updates the row for the key if one exists, otherwise inserts it, and returns whether either
     * step wrote a row.
     */
    public static boolean saveAnswer(String objectSerial, long qSerial, String answer, String timestamp, boolean isSynchronized) {
        boolean isSuccessful = true;

        ContentValues values = new ContentValues();
        // An empty or null answer is stored as NULL, which getAnswer and isFeedbackSetAllAnswered
        // read as unanswered.
        if (TextUtils.isEmpty(answer)) {
            values.putNull(FeedbackAnswers.COL_ANSWER);
        } else {
            values.put(FeedbackAnswers.COL_ANSWER, answer);
        }

        // Timestamps are normalised to UTC ISO strings, and a null one means now.
        if (timestamp == null) {
            timestamp = DateUtil.DateBuilder.withDateNow().getUtcIsoString();
        } else {
            timestamp = DateUtil.DateBuilder.withDateIso8601(timestamp).getUtcIsoString();
        }
        values.put(FeedbackAnswers.COL_TIMESTAMP, timestamp);
        values.put(FeedbackAnswers.COL_SYNCHRONISED, isSynchronized ? 1 : 0);

        // The set id is looked up from the question rather than passed in, so this method always
        // stores under the question's first set.
        long setId = getFirstFeedbackSetIdFromFeedbackQuestionId(qSerial);

        // update returns the number of rows changed, and 0 means no row had this key.
        if (getDb().update(TABLE_NAME,
                values,
                COL_PID + " = ? AND " + COL_SERIAL + " = ? AND " + COL_SET_ID +
                        " = ? AND " + COL_QST_SERIAL + " = ?",
                        new String[]{Model.getPid(), String.valueOf(objectSerial),
                        String.valueOf(setId), String.valueOf(qSerial)}) > 0) {
            isSuccessful = true;
        } else {
            isSuccessful = false;
        }

        // do insert if update not successful
        if (!isSuccessful) {
            // Only the insert needs the key columns, since the update already matched on them.
            values.put(FeedbackAnswers.COL_PID, Model.getPid());
            values.put(FeedbackAnswers.COL_SERIAL, objectSerial);
            values.put(FeedbackAnswers.COL_SET_ID, setId);
            values.put(FeedbackAnswers.COL_QST_SERIAL, qSerial);

            // insert returns the new row id, or -1 on failure, so a positive id counts as success.
            if (getDb().insert(TABLE_NAME, null, values) > 0) {
                isSuccessful = true;
            } else {
                isSuccessful = false;
            }

        }

        return isSuccessful;
    }

    /**
     * Return the feedback set id, is simple because feedback can exist
     * across multiple sets so we can just use the first one by default
     */
    public static long getFirstFeedbackSetIdFromFeedbackQuestionId(
            long feedbackQuestionId) {

        // Falls back to set 1 when no feedback_set row lists the question; otherwise takes the
        // set_id of the first row returned by a query that has no ORDER BY.
        long feedbackSetId = 1;

        // find the feedback sets that contain this feedback question id
        Cursor setCursor = Database
                .getDB()
                .select("feedback_set",
                        new String[]{"set_id"},
                        "feedback_question_ref = ?",
                        new String[]{String.valueOf(feedbackQuestionId)}, null,
                        null, null);

        if (setCursor.moveToFirst()) {
            feedbackSetId = setCursor.getLong(0);
        }

        setCursor.close();

        return feedbackSetId;
    }

    /**
     * Helper function to mark all answers as synchronized
     */
    public static void setAllSynchronized() {
        SQLiteDatabase db = getDb();

        // The column check lets this run on a table without the synchronised column, where it does
        // nothing.
        if (UserData.fieldExists(db, TABLE_NAME, COL_SYNCHRONISED)) {
            ContentValues cv = new ContentValues();
            cv.put(COL_SYNCHRONISED, 1);

            // A null where clause updates every row, for every pid.
            db.update(TABLE_NAME, cv, null, null);
        }
    }

    /**
     * Marks the given answers as synchronised, each only while it still holds the answer sent.
     *
     * @param answers the _id and the answer sent of each
     */
    public static void setSynchronized(List<String[]> answers) {
        // A row is marked only while its answer still equals the one sent. If the user changed 4
        // to 5 after sending, the _id matches but the text does not, so the row stays
        // unsynchronised for the next pass.
        ContentValues cv = new ContentValues();
        cv.put(COL_SYNCHRONISED, 1);
        for (String[] answer : answers) {
            // IFNULL turns a NULL answer into an empty string, and a null sent answer is passed as
            // one too, so a cleared answer still matches.
            getDb().update(TABLE_NAME, cv, "_id = ? AND IFNULL(" + COL_ANSWER + ", '') = ?",
                    new String[]{answer[0], answer[1] == null ? "" : answer[1]});
        }
    }

    /**
     * Returns null both when no row matches and when the stored answer is NULL; only the first
     * column is read.
     */
    public static String getAnswer(String objectSerial, long setId, long qSerial) {
        String answer = null;
        Cursor cursor = Query
                .with(TABLE_NAME, new String[]{
                        COL_ANSWER,
                        COL_SET_ID,})
                .where(COL_PID + " = ? AND " + COL_SERIAL + " = ? AND " + COL_SET_ID + " = ? AND " + COL_QST_SERIAL + " = ?")
                .whereArgs(new String[]{Model.getPid(), objectSerial, String.valueOf(setId), String.valueOf(qSerial)}).getCursor();


        if (cursor.moveToFirst()) {
            answer = cursor.getString(0);
        }
        cursor.close();

        return answer;
    }

    /**
     * Disable an answer by setting it to null
     */
    public static void disableAnswer(String objectSerial, long setId, long qSerial) {
        // Stores NULL through updateAnswer, so the answer reads as absent while the row stays,
        // marked for sync.
        updateAnswer(objectSerial, setId, qSerial, null);
    }

    /**
     * Updates only: with no row for the key, nothing is written or inserted.
     */
    public static void updateAnswer(String objectSerial, long setId, long qSerial, String answer) {
        //update the value of the feedback and mark it as unsynchronised
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(answer)) {
            values.putNull(FeedbackAnswers.COL_ANSWER);
        } else {
            values.put(FeedbackAnswers.COL_ANSWER, answer);
        }
        values.put(FeedbackAnswers.COL_TIMESTAMP, DateUtil.DateBuilder.withDateNow().getUtcIsoString());
        values.put(FeedbackAnswers.COL_SYNCHRONISED, 0);

        getDb().update(
                FeedbackAnswers.TABLE_NAME,
                values,
                FeedbackAnswers.COL_PID + " = ? AND " + FeedbackAnswers.COL_SERIAL + " = ? AND " + FeedbackAnswers.COL_SET_ID + " = ? AND " + FeedbackAnswers.COL_QST_SERIAL + " = ?",
                new String[]{Model.getPid(), objectSerial, String.valueOf(setId), String.valueOf(qSerial)});
    }

    /**
     * Saves each item of the array under the given key as a synchronised answer; a missing key or
     * a non-array value leaves the table untouched. A missing field in an item throws
     * JSONException partway, after earlier items have been saved.
     */
    public static void insertFeedbackByType(JSONObject jsonObject, String type) throws JSONException {
        JSONArray feedbackTypeArray = jsonObject.optJSONArray(type);
        if (feedbackTypeArray != null) {
            for (int i = 0; i < feedbackTypeArray.length(); i++) {

                JSONObject answerJson = feedbackTypeArray.getJSONObject(i);

                String objectSerial = answerJson.getString("object_id");
                long questionId = answerJson.getInt("question_id");
                String value = answerJson.getString("value");
                String timestamp = answerJson.getString("timestamp");

                FeedbackAnswers.saveAnswerFromSync(objectSerial, questionId, value, timestamp);
                // Posts one event for each required-feedback item saved.
                if (questionId == FEEDBACK_QUESTION_ID_REQUIRED) {
                    BusProvider.getInstance().post(new OnRequiredFeedbackChanged());
                }
            }
        }
    }

    /**
     * Returns false for a set with no questions. Otherwise it returns true only if every question
     * has a non-null answer for the object, under this set or, where saveAnswer keeps an answer
     * from sync, under the question's first set.
     */
    public static boolean isFeedbackSetAllAnswered(String objectSerial, long feedbackSetId) {
        boolean isAnswered = false;
        // feedbackSetId is a long, so only digits are concatenated into this SQL.
        Cursor cursor = Database
                .getDB()
                .query(
                        "SELECT feedback_set.feedback_question_ref " +
                                "FROM feedback_set " +
                                "WHERE feedback_set.set_id = " + feedbackSetId);

        // The result stays false for a set with no questions, because the loop body never runs.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                isAnswered = true;
                int feedbackQuestionId = cursor.getInt(0);
                // If the query lists set 3 first for a question that is also in set 5, an answer
                // synced under set 3 still counts when set 5 is checked.
                if (FeedbackAnswers.getAnswer(objectSerial, feedbackSetId, feedbackQuestionId) == null
                        && FeedbackAnswers.getAnswer(objectSerial, getFirstFeedbackSetIdFromFeedbackQuestionId(feedbackQuestionId), feedbackQuestionId) == null) {
                    isAnswered = false;
                    break;
                }
            }
            cursor.close();
        }
        return isAnswered;
    }

    /**
     * Question serial -1 marks an event's required-feedback row. Its answer text holds a state,
     * and the queries below match 0 for pending and 1 for completed.
     */
    public static final int FEEDBACK_QUESTION_ID_REQUIRED = -1;
    public static final int FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED = -1;
    public static final int FEEDBACK_ANSWER_REQUIRED_PENDING = 0;
    public static final int FEEDBACK_ANSWER_REQUIRED_COMPLETED = 1;

    public static class OnFeedbackChanged {
        public String objectSerial;
        public boolean softRefresh;
    }

    /**
     * Posted with no data when a required-feedback answer is saved from sync.
     */
    public static class OnRequiredFeedbackChanged {
    }

    /**
     * Returns the profile's object serials whose required-feedback answer is "1" when completed is
     * true, or "0" otherwise. The array is sized by the row count, so it is empty when none match.
     */
    public static Long[] getEventSerialsWithRequiredFeedback(boolean completed) {
        Long[] executedList = null;

        Cursor requiredFeedback = getDb().query(FeedbackAnswers.TABLE_NAME,
                new String[]{FeedbackAnswers.COL_SERIAL},
                FeedbackAnswers.COL_PID + " = ? AND " +
                        FeedbackAnswers.COL_QST_SERIAL + "=? AND " +
                        FeedbackAnswers.COL_ANSWER + "=?",
                new String[]{Model.getPid(), Integer.toString(FEEDBACK_QUESTION_ID_REQUIRED),
                        Integer.toString(completed ? FEEDBACK_ANSWER_REQUIRED_COMPLETED : FEEDBACK_ANSWER_REQUIRED_PENDING)},
                null, null, null);

        if (requiredFeedback != null) {
            executedList = new Long[requiredFeedback.getCount()];

            int cptr = 0;
            // cptr fills the array in cursor order, up to the row count.
            while (requiredFeedback.moveToNext()) {
                executedList[cptr] = requiredFeedback.getLong(0);
                cptr++;
            }

            requiredFeedback.close();
        }
        return executedList;

    }

    /**
     * Returns the required-feedback state of one object as an integer, for example 1 for the text
     * "1", or null when the object has no such row.
     */
    public static Integer getRequiredFeedbackAnswer(String serial) {
        Integer answerInt = null;

        Cursor answerCursor = getDb().query(FeedbackAnswers.TABLE_NAME,
                new String[]{FeedbackAnswers.COL_ANSWER},
                FeedbackAnswers.COL_PID + " = ? AND " +
                        FeedbackAnswers.COL_QST_SERIAL + "=? AND " +
                        FeedbackAnswers.COL_SERIAL + "=?",
                new String[]{Model.getPid(), Integer.toString(FEEDBACK_QUESTION_ID_REQUIRED),
                        serial},
                null, null, null);
        if (answerCursor != null) {

            if (answerCursor.moveToFirst()) {
                answerInt = answerCursor.getInt(0);
            }

            answerCursor.close();
        }

        return answerInt;
    }
}
