/*
 * Builds a FeedbackViewGroup for set 1 of item "101" and checks its question and answer views,
 * that each answer is saved as soon as it is given, and that a saved answer shows again on the
 * next init. The second test checks that a set counts as answered when its questions have answers,
 * some of them coming from sync or from another set.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feedback form of a set: its questions, the answers saved as they are given, and when the
 * set counts as answered.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackViewGroupTest {

    /**
     * The database must be open before initDataSet reads the questions of the set.
     */
    @Test
    public void showsTheQuestionsOfTheSetAndSavesEachAnswer() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Database.getDB(activity);
        FeedbackViewGroup form = new FeedbackViewGroup(activity);
        form.initDataSet("101", 1);

        // question, rating scale, question, text
        assertEquals(4, form.getChildCount());
        // The child order is question text, rating bar, question text, text field, so indices 1
        // and 3 take the answers.
        assertEquals("How did you like the session?", ((TextView) form.getChildAt(0)).getText().toString());
        ((ScaleRatingBar) form.getChildAt(1)).setRating(4);
        ((EditText) form.getChildAt(3)).setText("More demos");

        // FeedbackAnswer takes the item, the set and the question; question 1 holds the rating as
        // text, question 2 the typed text.
        assertEquals("4", new FeedbackAnswer(activity, "101", 1, 1).getAnswerFromDb());
        assertEquals("More demos", new FeedbackAnswer(activity, "101", 1, 2).getAnswerFromDb());
        // an answer given before shows again
        form.initDataSet("101", 1);
        // Running initDataSet again rebuilds the views and reloads the saved rating of 4.
        assertEquals(4, ((ScaleRatingBar) form.getChildAt(1)).getRating());
    }

    @Test
    public void aSetIsAnsweredWithTheAnswersFromSyncOfTheQuestionsItShares() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // the app's feedback asks the session rating too
        Database.getDB(activity).execSQL("INSERT INTO feedback_set VALUES (2, 1)");
        // Saves the rating answer as if from sync, under set 1.
        FeedbackAnswers.saveAnswerFromSync("101", 1, "4", null);
        FeedbackAnswer app = new FeedbackAnswer(activity, "101", 2, 3);
        app.setAnswer("5");
        app.saveToDb();

        // Set 2 counts as fully answered with the synced rating and the locally saved answer to
        // question 3.
        assertTrue(FeedbackAnswers.isFeedbackSetAllAnswered("101", 2));
    }
}
