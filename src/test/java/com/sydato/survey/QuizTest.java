/*
 * Drives a quiz survey through SurveyScreen under Robolectric. Every test starts the same way:
 * setUp loads quiz.json into a fresh backend and opens survey 8. answerAndSubmit then answers all
 * four questions and submits, for a fixed score of 7 of 9. From the submitted card, the secondary
 * button opens the answer key and the primary button reopens the answers for editing. The tests
 * check the score texts along both paths. One test swaps in survey.json with quiz flags added, to
 * check that answer-key cards accept no input.
 */
package com.sydato.survey;

import static com.sydato.survey.SurveyFragmentTest.choose;
import static com.sydato.survey.SurveyFragmentTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydato.ui.component.SpaceAwareEmptyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A quiz: points on each question, a score after submitting, and the answer key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class QuizTest {

    /**
     * Rebuilt before each test, and every SurveyScreen makes its own BackendServer, so surveys and
     * submissions never carry over between tests.
     */
    private SurveyScreen screen;

    @Before
    public void setUp() throws Exception {
        // Only quiz.json is put on the backend, and open(8) asks for survey 8 by id through
        // SurveyScreen.url.
        screen = new SurveyScreen("quiz.json");
        screen.open(8);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the backend that the SurveyScreen constructor started.
        screen.stop();
    }

    /** The page of a grid that asks this row's question. */
    private static View row(View grid, String question) {
        // Only the pages the pager currently holds as children are searched, so a row that has no
        // page built yet ends in the AssertionError below.
        ViewGroup pager = grid.findViewById(R.id.gridViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Exact match, unlike SurveyScreen.card, which accepts any question text ending with
            // the given one.
            if (SurveyScreen.text(page, R.id.question).equals(question)) {
                return page;
            }
        }
        throw new AssertionError("no row " + question);
    }

    private static String points(View card) {
        // The same header reads "2 points" before submitting and "2/2 points" in the answer key,
        // so its meaning depends on the screen's state.
        return SurveyScreen.text(card, R.id.headerPoint);
    }

    /** Answers 7 of the 9 points right: Paris (2), 5 (wrong), True (1), True (wrong), 8 (4). */
    private void answerAndSubmit() {
        // Row 0 of the dropdown is the hint, so row 2 is the second real option; the answer key's
        // "2/2 points" and "Paris" show it is the keyed answer.
        pick(screen.card("Capital of France?"), R.id.dropdownSpinner, 2);
        // A wrong choice, which the answer key later scores "0/1 point".
        choose(screen.card("2 + 2?"), "5");
        View grid = screen.card("True or false");
        choose(row(grid, "The sun is a star"), "True");
        // Answering the first row moves the grid's pager to page 1, and its header changes from "1
        // of 2" to "2 of 2".
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) grid.findViewById(R.id.gridViewPager)).getCurrentItem());
        assertEquals("2 of 2", SurveyScreen.text(grid, R.id.headerDetail));
        // True is the wrong answer here, so the grid scores 1 of its 2 points.
        choose(row(grid, "Water boils at 50 °C"), "True");
        SeekBar seekBar = screen.card("How many legs has a spider?").findViewById(R.id.seekBar);
        // When called from code, setProgress reaches the listener only as onProgressChanged with
        // fromUser false. The end of a drag is therefore replayed through the listener that the
        // shadow exposes, and the "4 of 4 answered" check confirms the answer was taken.
        seekBar.setProgress(8);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("4 of 4 answered", screen.text(R.id.surveyProgress));
        screen.find(R.id.submitButton).performClick();
        // Submitting goes over the network, and its answer runs on the main looper, which
        // waitUntil keeps turning.
        SurveyScreen.waitUntil(() -> screen.shown(R.id.submittedCard));
    }

    @Test
    public void questionsShowTheirPointsAndTheSubmissionShowsItsScore() {
        assertEquals("2 points", points(screen.card("Capital of France?")));
        assertEquals("1 point", points(screen.card("2 + 2?")));
        assertEquals("1 of 2", SurveyScreen.text(screen.card("True or false"), R.id.headerDetail));

        answerAndSubmit();

        SpaceAwareEmptyState submitted = screen.find(R.id.emptyState);
        // Points earned are 2 + 0 + 1 + 0 + 4 = 7 out of 2 + 1 + 2 + 4 = 9, and 7/9 is 77.8%,
        // shown rounded as 78%.
        assertEquals("You scored 7 out of 9 points (78%).", SurveyScreen.text(submitted, R.id.emptyStateSubtitle));
        assertEquals("Edit response", submitted.getButton().getText().toString());
        // In a quiz the secondary button is shown and opens the answer key; survey.json's plain
        // survey hides it.
        assertTrue(submitted.getSecondaryButton().isShown());
    }

    @Test
    public void answerKeyMarksEachAnswerAndTheFooterShowsTheScore() {
        answerAndSubmit();
        ((SpaceAwareEmptyState) screen.find(R.id.emptyState)).getSecondaryButton().performClick();
        // The question list comes back, now as the answer key rather than the form.
        SurveyScreen.waitUntil(() -> screen.shown(R.id.questionRecyclerView));

        // In the key, the footer's button text shows the score instead of a submit label.
        assertEquals("Score: 7/9", screen.text(R.id.submitButtonText));
        View capital = screen.card("Capital of France?");
        assertEquals("2/2 points", points(capital));
        assertEquals("Paris", SurveyScreen.text(capital, R.id.answerKey));
        View sum = screen.card("2 + 2?");
        assertEquals("0/1 point", points(sum));
        ViewGroup rows = sum.findViewById(R.id.multipleChoiceRecyclerView);
        // The key marks two rows of this question, not only the one that was chosen.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.checkAnswer).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.checkAnswer).getVisibility());
        // One of the grid's two rows was right.
        assertEquals("1/2 point", points(screen.card("True or false")));
        assertEquals("8", SurveyScreen.text(screen.card("How many legs has a spider?"), R.id.answerKey));
    }

    /** The answer key only shows answers: no card takes one, and the video card makes no album. */
    @Test
    public void answerKeyCardsTakeNoAnswer() {
        // Inserts the quiz and answer-key flags after survey.json's version key. If that exact
        // text were missing, replace would change nothing and the survey would open as a plain
        // one.
        screen.backend.surveys.putSurvey(SurveyScreen.resource("survey.json")
                .replace("\"version\": 1,", "\"version\": 1, \"is_assessment\": true, \"show_answer_key\": true,"));
        // Opening again replaces the screen's activity and controller, so every later read goes to
        // survey 7.
        screen.open(7);
        // These two answers are the ones that enable the submit button for survey.json.
        choose(screen.card("Did you attend the keynote?"), "Yes");
        pick(screen.card("Favourite track"), R.id.dropdownSpinner, 1);
        screen.find(R.id.submitButton).performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.submittedCard));
        // The count of album requests is taken before the key opens; the key must add none.
        long albums = albumsMade();
        ((SpaceAwareEmptyState) screen.find(R.id.emptyState)).getSecondaryButton().performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.questionRecyclerView));

        for (String question : new String[] {"Did you attend the keynote?", "What did you like about it?", "Your e-mail",
                "Favourite track", "Pick two topics", "When did you arrive?", "At what time?", "Rate the venue"}) {
            // The question text is the failure message, so a failed assertion names the card.
            assertFalse(question, screen.card(question).isEnabled());
        }
        View video = screen.card("Send us a video greeting");
        assertFalse(video.isEnabled());
        // Waits for the video card to finish loading, so any album request it made is already
        // counted before the compare.
        SurveyScreen.waitUntil(() -> !video.findViewById(R.id.progress).isShown());
        assertEquals(albums, albumsMade());
    }

    private long albumsMade() {
        // Counts every request the backend received whose path is exactly this one.
        return screen.backend.received.stream().filter(request -> request.getPath().equals("/api/albums/")).count();
    }

    @Test
    public void aRevisableSubmissionReopensWithItsAnswersAndIsReplaced() {
        answerAndSubmit();
        ((SpaceAwareEmptyState) screen.find(R.id.emptyState)).getButton().performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.questionRecyclerView));
        // All four answers came back with the reopened form.
        assertEquals("4 of 4 answered", screen.text(R.id.surveyProgress));

        // Fixing this answer raises the score to 8 of 9, and 8/9 is 88.9%, shown as 89%.
        choose(screen.card("2 + 2?"), "4");
        screen.find(R.id.submitButton).performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.submittedCard));

        // Still one stored submission for survey 8, so the edit replaced the first one instead of
        // adding another.
        assertEquals(1, screen.backend.surveys.submissions(8, "guide", SurveyScreen.GUIDE_ID).size());
        assertEquals("You scored 8 out of 9 points (89%).",
                ((TextView) screen.find(R.id.emptyState).findViewById(R.id.emptyStateSubtitle)).getText().toString());
    }
}
