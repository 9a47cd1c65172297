/*
 * Tests the survey.json survey (id 7) end to end: what gets submitted, when the submit button
 * turns on, how a choice branches, and how answers are kept before submitting. setUp builds the
 * screen without opening it, because each test opens survey 7 itself, and one test opens it twice.
 * The static helpers choose and pick simulate taps on choice lists and dropdowns; QuizTest and
 * SurveyStatesTest import them.
 */
package com.sydato.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sydato.survey.view.CollapsableSpinner;
import com.sydato.survey.view.QuestionHeaderView;
import com.sydato.ui.component.SpaceAwareEmptyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SurveyFragmentTest {

    private SurveyScreen screen;

    @Before
    public void setUp() throws Exception {
        // No open here, since each test opens survey 7 itself and one test opens it twice.
        screen = new SurveyScreen("survey.json");
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    /** Clicks the row of a choice list (radio buttons or check boxes) that shows this text. */
    static void choose(View card, String choice) {
        ViewGroup rows = card.findViewById(R.id.multipleChoiceRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each laid-out row's first child must be its CompoundButton, or the cast throws. Rows
            // not yet laid out are never searched.
            CompoundButton button = (CompoundButton) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            if (button.getText().toString().equals(choice)) {
                button.performClick();
                // Idling lets the card's reaction to the click run before the caller's next
                // assertion.
                SurveyScreen.idle();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** Picks a row of a card's dropdown as a tap in its open list does (row 0 is the hint). */
    static void pick(View card, int spinnerId, int row) {
        CollapsableSpinner spinner = card.findViewById(spinnerId);
        // Builds the row view as the open list would, with no recycled view, and clicks it. No
        // popup is shown, so the row view's own click handling does the picking.
        spinner.getAdapter().getDropDownView(row, null, spinner).performClick();
        SurveyScreen.idle();
    }

    @Test
    public void answeredSurveyIsSubmittedAndShowsItsSubmittedCard() {
        screen.open(7);
        assertEquals("Tell us about the event.", SurveyScreen.text(screen.find(R.id.questionRecyclerView), R.id.descriptionView));
        // Survey 7 starts with 9 questions, none answered.
        assertEquals("0 of 9 answered", screen.text(R.id.surveyProgress));

        View keynote = screen.card("Did you attend the keynote?");
        // The header's badge is found by its tag, the BadgeType value, which changes from REQUIRED
        // to ANSWERED once a choice is made.
        assertNotNull(keynote.findViewWithTag(QuestionHeaderView.BadgeType.REQUIRED));
        choose(keynote, "Yes");
        assertNotNull(keynote.findViewWithTag(QuestionHeaderView.BadgeType.ANSWERED));
        pick(screen.card("Favourite track"), R.id.dropdownSpinner, 2);
        assertEquals("2 of 9 answered", screen.text(R.id.surveyProgress));

        screen.find(R.id.submitButton).performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.submittedCard));

        List<JsonObject> submissions = screen.backend.surveys.submissions(7, "guide", SurveyScreen.GUIDE_ID);
        assertEquals(1, submissions.size());
        // Only the two answered questions are sent, each with an empty answer text and the ids of
        // its chosen choices; unanswered questions are left out.
        assertEquals("[{\"question_uuid\":\"q1\",\"answer\":\"\",\"multiple_choice_answer_ids\":[11]},"
                        + "{\"question_uuid\":\"q4\",\"answer\":\"\",\"multiple_choice_answer_ids\":[41]}]",
                submissions.get(0).get("answers").toString());
        SpaceAwareEmptyState submitted = screen.find(R.id.emptyState);
        // Not a quiz: the primary button offers "Take again", and there is no secondary button.
        assertEquals("Take again", submitted.getButton().getText().toString());
        assertFalse(submitted.getSecondaryButton().isShown());
    }

    @Test
    public void submitStaysOffWhileARequiredQuestionIsOpenOrAnAnswerIsRefused() {
        screen.open(7);
        View submit = screen.find(R.id.submitButton);
        choose(screen.card("Did you attend the keynote?"), "Yes");
        // One required question is still open, so submit stays off until the Favourite track pick
        // below.
        assertFalse(submit.isEnabled());

        pick(screen.card("Favourite track"), R.id.dropdownSpinner, 1);
        assertTrue(submit.isEnabled());

        EditText email = screen.card("Your e-mail").findViewById(R.id.entry);
        email.setText("someone@");
        SurveyScreen.idle();
        // An invalid address turns submit off even with every required question answered, and it
        // does not count as answered, so the count stays at 2.
        assertFalse(submit.isEnabled());
        assertEquals("2 of 9 answered", screen.text(R.id.surveyProgress));

        email.setText("someone@example.com");
        SurveyScreen.idle();
        assertTrue(submit.isEnabled());
        // Once the address is valid it counts, and submit turns back on.
        assertEquals("3 of 9 answered", screen.text(R.id.surveyProgress));
    }

    @Test
    public void aChoiceThatBranchesSkipsTheQuestionsBeforeItsTarget() {
        screen.open(7);
        View question = screen.card("Did you attend the keynote?");
        // "No" skips to its target, so the card in between is no longer listed, and the total
        // drops from 9 to 8.
        choose(question, "No");
        assertNull(screen.card("What did you like about it?"));
        assertEquals("1 of 8 answered", screen.text(R.id.surveyProgress));

        choose(screen.card("Did you attend the keynote?"), "Yes");
        assertNotNull(screen.card("What did you like about it?"));
        // The skipped question returns and the total goes back to 9. The answered count stays at
        // 1, because the new choice replaces the old one.
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));
    }

    @Test
    public void answersAreKeptOnTheDeviceUntilSubmitted() {
        screen.open(7);
        choose(screen.card("Did you attend the keynote?"), "No");

        // A second open installs the guide again and builds a new activity without submitting, so
        // the checked row below must come from answers stored on the device.
        screen.open(7);
        View question = screen.card("Did you attend the keynote?");
        ViewGroup rows = question.findViewById(R.id.multipleChoiceRecyclerView);
        // Row 1 is the second choice, the "No" picked above, and its branch still hides the
        // skipped question.
        assertTrue(((CompoundButton) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).isChecked());
        assertNull(screen.card("What did you like about it?"));

        // Rebuilds the activity from its saved Bundle; the answer is still checked after that as
        // well.
        screen.restore();
        rows = screen.card("Did you attend the keynote?").findViewById(R.id.multipleChoiceRecyclerView);
        assertTrue(((CompoundButton) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).isChecked());
    }
}
