package com.selbero.azimov.view;

import android.app.Activity;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

/**
 * The questions of a feedback set (content tables feedback_set and feedback_question) with the
 * user's answers for one object: a rating scale, or a text for questions of type "text". Each
 * answer is saved in the user database as soon as it is given.
 */
public class FeedbackViewGroup extends LinearLayout {

    private final Activity mActivity;

    /**
     * @param activity the activity the form is in
     */
    public FeedbackViewGroup(Activity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(VERTICAL);
    }

    /**
     * Feedback on a session opens once it has started.
     *
     * @param event the session
     * @return true when the event has started
     */
    public static boolean isFeedbackVisible(Event event) {
        String start = event.getString("time_start");
        // A missing start time never opens feedback. A start time equal to now counts as started.
        return !TextUtils.isEmpty(start) && !DateUtil.datetime_from_utc(start).after(new Date());
    }

    /**
     * Shows the questions of the set with the answers already given
     *
     * @param objectId the serial of the object the feedback is about (the pid for the app)
     * @param setId    the feedback set
     */
    public void initDataSet(String objectId, int setId) {
        // Starts over, so calling it again for another object or set never stacks questions.
        removeAllViews();
        // Questions come in the order of the set's rows (rowid). Column 2, the type, picks the
        // answer view.
        Cursor cursor = Database.getDB(mActivity).query("SELECT q.serial, q.question, q.type "
                        + "FROM feedback_set s JOIN feedback_question q ON q.serial = s.feedback_question_ref "
                        + "WHERE s.set_id = ? ORDER BY s.rowid",
                new String[]{String.valueOf(setId)});
        while (cursor.moveToNext()) {
            // One answer per object, set and question serial (column 0).
            FeedbackAnswer answer = new FeedbackAnswer(mActivity, objectId, setId, cursor.getInt(0));
            TextView question = new AzimovTextView(mActivity);
            question.setText(cursor.getString(1));
            addView(question);
            // Any type other than "text", null included, gets a rating scale.
            addView("text".equals(cursor.getString(2)) ? createTextAnswer(answer)
                    : createRatingAnswer(answer));
        }
        cursor.close();
    }

    private View createRatingAnswer(final FeedbackAnswer answer) {
        ScaleRatingBar ratingBar = new ScaleRatingBar(mActivity,
                Settings.getInt("CONFIG_feedback_rating_scale", 5));
        String saved = answer.getAnswerFromDb();
        // isDigitsOnly is true for an empty string, so the empty check must come first. Any other
        // saved value leaves the bar unrated.
        if (!TextUtils.isEmpty(saved) && TextUtils.isDigitsOnly(saved)) {
            ratingBar.setRating(Integer.parseInt(saved));
        }
        ratingBar.setOnRatingChangeListener(new ScaleRatingBar.OnRatingChangedListener() {
            @Override
            public void onRatingChanged(int rate) {
                // A rating of 0 (cleared) is saved as an empty answer, not as "0".
                answer.setAnswer(rate > 0 ? String.valueOf(rate) : "");
                answer.saveToDb();
            }
        });
        return ratingBar;
    }

    private View createTextAnswer(final FeedbackAnswer answer) {
        EditText text = (EditText) View.inflate(mActivity, R.layout.section_notes, null);
        // The saved text is set before the watcher is added, so loading it does not save it back.
        text.setText(answer.getAnswerFromDb());
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every keystroke, and the answer always holds the whole text.
                answer.setAnswer(s.toString());
                answer.saveToDb();
            }
        });
        return text;
    }
}
