/*
 * Each test edits survey.json's text through putSurvey to set a flag, opens survey 7, and checks
 * which state view or dialog the screen shows in place of questions. setUp builds a screen with no
 * surveys, so every test puts its own, and opening 404 finds none. dialogText reads from the most
 * recent AlertDialog. tearDown clears the current user that the sign-in test sets.
 */
package com.sydato.survey;

import static com.sydato.survey.SurveyFragmentTest.choose;
import static com.sydato.survey.SurveyFragmentTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sydato.models.User;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.ui.component.SpaceAwareEmptyState;
import com.sydato.util.eventbus.CurrentUserUpdatedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the survey screen shows besides questions: sign-in, closed, outdated, error, a response viewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SurveyStatesTest {

    private SurveyScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new SurveyScreen();
    }

    @After
    public void tearDown() throws Exception {
        // CURRENT_USER is a static field, so it is cleared here to keep a signed-in user out of
        // the next test.
        GlobalsUtil.CURRENT_USER = null;
        screen.stop();
    }

    private void putSurvey(String from, String to) {
        // Replaces every match of from. When from is not in survey.json, the survey goes in
        // unchanged and the flag is never set.
        screen.backend.surveys.putSurvey(SurveyScreen.resource("survey.json").replace(from, to));
    }

    private static String dialogText(int id) {
        // The latest dialog the app showed; its views are found by the app's ids, not the
        // platform's.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aSurveyForSignedInUsersAsksToSignInAndLoadsOnceSignedIn() {
        putSurvey("\"version\": 1,", "\"version\": 1, \"login_required\": true,");
        screen.open(7);
        assertTrue(screen.shown(R.id.loginRequiredState));
        assertEquals("Sign in", ((SpaceAwareEmptyState) screen.find(R.id.loginRequiredState)).getButton().getText().toString());
        assertFalse(screen.shown(R.id.questionRecyclerView));

        // Setting the user alone changes nothing on screen; posting the event is what makes the
        // screen load the survey.
        GlobalsUtil.CURRENT_USER = new User(5, "Ada", "Lovelace", "ada@example.com", null);
        new CurrentUserUpdatedEvent().post();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.questionRecyclerView));
        assertFalse(screen.shown(R.id.loginRequiredState));
    }

    @Test
    public void aClosedSurveyShowsItIsClosedAndTellsItsCreatorWhy() {
        // Closing submissions together with is_creator gives both the disabled card and a dialog
        // that explains it.
        putSurvey("\"version\": 1,", "\"version\": 1, \"submissions_enabled\": false, \"is_creator\": true,");
        screen.open(7);
        assertTrue(screen.shown(R.id.disabledCard));
        assertEquals("Submissions are closed", dialogText(R.id.title));
        assertFalse(screen.shown(R.id.questionRecyclerView));
    }

    @Test
    public void answersKeptForAnEarlierVersionAreDroppedAfterTheReloadDialog() {
        putSurvey("", "");
        screen.open(7);
        choose(screen.card("Did you attend the keynote?"), "Yes");

        // The backend's survey now says version 2, while the device still holds the answer given
        // to version 1.
        putSurvey("\"version\": 1,", "\"version\": 2,");
        screen.open(7);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("This survey has changed", dialogText(R.id.title));
        // Clicking the dialog's button reloads the survey, and the old answer is dropped: 0 of 9.
        dialog.findViewById(R.id.button).performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.questionRecyclerView));
        assertEquals("0 of 9 answered", screen.text(R.id.surveyProgress));
    }

    @Test
    public void aSurveyThatCannotBeLoadedShowsTheError() {
        // No survey was put on the backend, so loading survey 404 fails.
        screen.open(404);
        assertTrue(screen.shown(R.id.unknownErrorState));
        // The progress footer is hidden as well in the error state.
        assertFalse(screen.shown(R.id.progressFooter));
    }

    @Test
    public void aSingleSubmissionIsViewedReadOnly() {
        // Every "multiple" string value becomes "single"; the "View response" button and the
        // read-only screen checked below follow from that.
        putSurvey("\"multiple\"", "\"single\"");
        screen.open(7);
        choose(screen.card("Did you attend the keynote?"), "No");
        // These two answers enable submit for survey.json.
        pick(screen.card("Favourite track"), R.id.dropdownSpinner, 1);
        screen.find(R.id.submitButton).performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.submittedCard));

        SpaceAwareEmptyState submitted = screen.find(R.id.emptyState);
        assertEquals("View response", submitted.getButton().getText().toString());
        submitted.getButton().performClick();
        SurveyScreen.waitUntil(() -> screen.shown(R.id.questionRecyclerView));

        View question = screen.card("Did you attend the keynote?");
        assertFalse(question.isEnabled());
        // The zero delta means the dimmed alpha must be exactly 0.5.
        assertEquals(0.5f, screen.find(R.id.questionRecyclerViewContainer).getAlpha(), 0f);
        assertEquals("Submitted", screen.text(R.id.surveyProgress));
        assertFalse(screen.find(R.id.submitButton).isEnabled());
    }
}
