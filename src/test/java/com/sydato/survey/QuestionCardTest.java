/*
 * Checks each kind of survey card: dropdown, multiple choice, date, time, free text, e-mail and
 * sliding scale. The test answers through the card's views and reads the "n of 9 answered"
 * progress text. It then calls screen.open again and checks that the saved answer is shown.
 * SurveyScreen loads survey.json and opens the survey with 7. SurveyFragmentTest.pick and choose
 * do the spinner and checkbox input, and SurveyScreen.idle runs pending main-looper work.
 */
package com.sydato.survey;

import static com.sydato.survey.SurveyFragmentTest.choose;
import static com.sydato.survey.SurveyFragmentTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each kind of question card takes an answer, and shows it again when the survey is reopened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class QuestionCardTest {

    private SurveyScreen screen;

    @Before
    public void setUp() throws Exception {
        // The same argument, 7, is passed to every later open call, so reopening shows the answers
        // saved for this survey.
        screen = new SurveyScreen("survey.json");
        screen.open(7);
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    /**
     * Reads the label inside the spinner's selected row view, which is what the user sees, rather
     * than the adapter item.
     */
    private static String shown(View card, int spinnerId) {
        Spinner spinner = card.findViewById(spinnerId);
        return ((TextView) spinner.getSelectedView().findViewById(R.id.spinnerItemLabel)).getText().toString();
    }

    @Test
    public void dropdownTakesTheChoiceOfTheRowPicked() {
        // Position 2 of the dropdown shows "Design" once the survey is reopened.
        pick(screen.card("Favourite track"), R.id.dropdownSpinner, 2);
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));

        screen.open(7);
        assertEquals("Design", shown(screen.card("Favourite track"), R.id.dropdownSpinner));
    }

    @Test
    public void multipleSelectionLocksTheOtherBoxesOnceTheRequiredNumberIsPicked() {
        View card = screen.card("Pick two topics");
        // Rows 0, 1 and 2 are AI, Cloud and Mobile, as the checks after reopening show.
        choose(card, "AI");
        CompoundButton mobile = (CompoundButton) ((ViewGroup) ((ViewGroup) card.findViewById(R.id.multipleChoiceRecyclerView)).getChildAt(2)).getChildAt(0);
        assertTrue(mobile.isEnabled());
        // One box of the two required doesn't answer the question.
        assertEquals("0 of 9 answered", screen.text(R.id.surveyProgress));

        choose(card, "Cloud");
        // With two boxes picked, Mobile is locked and the question counts as answered.
        assertFalse(mobile.isEnabled());
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));

        // Unticking Cloud drops below the limit, so Mobile is enabled again and can be picked as
        // the second choice.
        choose(card, "Cloud");
        assertTrue(mobile.isEnabled());
        choose(card, "Mobile");

        screen.open(7);
        ViewGroup rows = screen.card("Pick two topics").findViewById(R.id.multipleChoiceRecyclerView);
        assertTrue(((CompoundButton) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).isChecked());
        assertFalse(((CompoundButton) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).isChecked());
        assertTrue(((CompoundButton) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).isChecked());
    }

    @Test
    public void dateTakesDayMonthAndYearInTheQuestionsOrder() {
        View card = screen.card("When did you arrive?");
        // This card uses the second day spinner; the first one is hidden.
        assertFalse(card.findViewById(R.id.dropdownSpinnerDayType1).isShown());
        pick(card, R.id.dropdownSpinnerDayType2, 31);
        // A day alone doesn't answer the question. The answer counts only once month and year are
        // picked as well.
        assertEquals("0 of 9 answered", screen.text(R.id.surveyProgress));
        pick(card, R.id.dropdownSpinnerMonth, 3);
        // Position 2024 - 1900 + 1 = 125 shows "2024" after reopening.
        pick(card, R.id.dropdownSpinnerYear2, 2024 - 1900 + 1);
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));

        screen.open(7);
        card = screen.card("When did you arrive?");
        assertEquals("31", shown(card, R.id.dropdownSpinnerDayType2));
        assertEquals("2024", shown(card, R.id.dropdownSpinnerYear2));

        // Position 4 is "Apr". April has 30 days, so the saved day 31 comes back as "30".
        pick(card, R.id.dropdownSpinnerMonth, 4);
        screen.open(7);
        card = screen.card("When did you arrive?");
        assertEquals("30", shown(card, R.id.dropdownSpinnerDayType2));
        assertEquals("Apr", shown(card, R.id.dropdownSpinnerMonth));
    }

    @Test
    public void timeTakesHourMinuteAndHalfOfTheDay() {
        View card = screen.card("At what time?");
        // The TZ spinner is hidden for this card.
        assertFalse(card.findViewById(R.id.dropdownSpinnerTZ).isShown());
        pick(card, R.id.dropdownSpinnerHour, 10);
        pick(card, R.id.dropdownSpinnerMin, 31);
        // Hour and minute alone don't answer the question; the answer counts once AM or PM is
        // picked at position 2.
        assertEquals("0 of 9 answered", screen.text(R.id.surveyProgress));
        pick(card, R.id.dropdownSpinnerTF, 2);
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));

        screen.open(7);
        card = screen.card("At what time?");
        // Position 10 of the hour spinner shows "09" and position 31 of the minute spinner shows
        // "30".
        assertEquals("09", shown(card, R.id.dropdownSpinnerHour));
        assertEquals("30", shown(card, R.id.dropdownSpinnerMin));
        assertEquals("PM", shown(card, R.id.dropdownSpinnerTF));
    }

    @Test
    public void freeTextIsTakenWhenTypingPausesAndBlankTextClearsIt() {
        EditText entry = screen.card("What did you like about it?").findViewById(R.id.entry);
        entry.setText("The talks");
        // The text counts only after the pause, so the looper is idled before each check.
        SurveyScreen.idle();
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));
        entry.setText("   ");
        SurveyScreen.idle();
        // Text made only of spaces clears the answer, and the count goes back to 0.
        assertEquals("0 of 9 answered", screen.text(R.id.surveyProgress));
        entry.setText("The food");
        SurveyScreen.idle();

        screen.open(7);
        assertEquals("The food", ((EditText) screen.card("What did you like about it?").findViewById(R.id.entry)).getText().toString());
    }

    /** A choice that hides and shows a question again binds the cards again. */
    @Test
    public void textCardsBoundAgainWatchTheirFieldOnce() {
        EditText free = screen.card("What did you like about it?").findViewById(R.id.entry);
        // Watcher counts are taken first. Hiding and showing the questions again binds the cards
        // again, and must not add another watcher to the same field.
        int freeWatchers = shadowOf(free).getWatchers().size();
        EditText email = screen.card("Your e-mail").findViewById(R.id.entry);
        int emailWatchers = shadowOf(email).getWatchers().size();

        // "No" then "Yes" hides and shows the dependent questions again.
        choose(screen.card("Did you attend the keynote?"), "No");
        choose(screen.card("Did you attend the keynote?"), "Yes");
        assertEquals(freeWatchers, shadowOf(free).getWatchers().size());
        assertEquals(emailWatchers, shadowOf(email).getWatchers().size());
        // The field is the same view instance, so the watcher counts above compare one field.
        assertSame(free, screen.card("What did you like about it?").findViewById(R.id.entry));
    }

    @Test
    public void emailIsTakenAndDoneClosesTheField() {
        EditText entry = screen.card("Your e-mail").findViewById(R.id.entry);
        entry.requestFocus();
        entry.setText("me@example.com");
        // The Done action must take the answer and clear focus from the field.
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SurveyScreen.idle();
        assertFalse(entry.hasFocus());
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));

        screen.open(7);
        assertEquals("me@example.com", ((EditText) screen.card("Your e-mail").findViewById(R.id.entry)).getText().toString());
    }

    @Test
    public void slidingScaleTakesTheValueWhereTheDragEnds() {
        View card = screen.card("Rate the venue");
        // The left label joins the scale's minimum and its caption.
        assertEquals("1 - Poor", SurveyScreen.text(card, R.id.minTextView));
        SeekBar seekBar = card.findViewById(R.id.seekBar);
        seekBar.setProgress(3);
        // The shown value is progress plus one, so progress 3 reads "4". Moving the bar alone
        // doesn't answer the question.
        assertEquals("4", SurveyScreen.text(card, R.id.selection));
        // The answer is taken only when the drag ends, so onStopTrackingTouch is called by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));

        screen.open(7);
        card = screen.card("Rate the venue");
        // After reopening, the saved progress 3 shows again as "4".
        assertEquals(3, ((SeekBar) card.findViewById(R.id.seekBar)).getProgress());
        assertEquals("4", SurveyScreen.text(card, R.id.selection));
    }
}
