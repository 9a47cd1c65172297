/*
 * Checks the app review prompt: when it appears after the user returns home from a guide, and what
 * each rating and button records or opens. setUp signs in user 5 by storing "JWT " plus a backend
 * token as session data, and tearDown clears it. rate builds the dialog and sets its stars. prefs
 * reads the shared preferences where AppReviewRequestManager keeps the last choice, the dismissal
 * count and the never-show-again flag. Five stars lead to a review form whose address comes from
 * the backend, two stars lead to a support email, and the negative button logs a dismissal.
 */
package com.sydato.android.appReview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ViewSwitcher;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.appReview.persistence.AppReviewRequestManager;
import com.sydato.android.session_verification.CheckIn;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.stubs.AppReviewBackend;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.GuideBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppReviewDialogTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // The session value is the "JWT " prefix followed by the token the backend issued for user
        // 5.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(5));
    }

    @After
    public void tearDown() throws Exception {
        BaseSessionState.getInstance().setData(null);
        backend.stop();
    }

    /** Taps the first guide of My guides on the home screen and goes back from it. */
    private static void openAGuideAndGoBack(Activity home) throws Exception {
        // The first row of My guides is the demo guide installed by the calling test.
        home.<ViewGroup>findViewById(R.id.myGuidesRecyclerView).getChildAt(0).performClick();
        ContainerActivity guide = CheckIn.follow(ContainerActivity.class);
        // Without clearing it, a snackbar would take the back press and the guide would not
        // finish.
        ContainerActivity.snackbar = null;
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backOnTheHomeScreenFromAGuideAsksForAReviewUntilTheUserReviewed() throws Exception {
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        Activity home = AppRunner.startLauncher();
        openAGuideAndGoBack(home);
        // follow succeeds only if going back from the guide started the review prompt.
        AppReviewDialog prompt = CheckIn.follow(AppReviewDialog.class);
        ((RatingBar) prompt.findViewById(R.id.stars)).setRating(5);
        // Five stars and the positive button complete a review, which must stop later prompts.
        prompt.findViewById(R.id.positive_button).performClick();

        openAGuideAndGoBack(home);
        Intent next;
        // Drains every started intent and fails if any of them is the prompt. Intents without a
        // component, such as ACTION_VIEW, compare as null.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(AppReviewDialog.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void fullStarsOpenTheReviewFormFromTheBackend() throws Exception {
        Activity dialog = rate(5);
        // The switcher's current view is tagged "positive" for five stars. With two stars it is
        // "negative".
        assertEquals("positive", ((ViewSwitcher) dialog.findViewById(R.id.viewSwitcher)).getCurrentView().getTag());

        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(dialog.isFinishing());
        // The form address comes from the backend, so the test polls for up to 30 seconds. Each
        // round idles the main looper for 20 ms and sleeps 20 ms of real time. If nothing is
        // started in that window, the next line gets null and fails.
        long end = System.currentTimeMillis() + 30_000;
        while (shadowOf(dialog).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Intent opened = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // "?user=5" matches the user signed in by setUp.
        assertEquals(AppReviewBackend.FORM_BASE + "?user=5", opened.getDataString());
        assertEquals(AppReviewRequestManager.CHOICE_REVIEW, prefs().getString(AppReviewRequestManager.KEY_LAST_CHOICE, null));
        assertTrue(prefs().getBoolean(AppReviewRequestManager.KEY_NEVER_SHOW_AGAIN, false));
    }

    @Test
    public void fewerStarsOfferAnEmailToSupportWithTheDeviceDetails() {
        Activity dialog = rate(2);
        assertEquals("negative", ((ViewSwitcher) dialog.findViewById(R.id.viewSwitcher)).getCurrentView().getTag());

        dialog.findViewById(R.id.positive_button).performClick();
        // The button starts a chooser, and the email intent is carried in its EXTRA_INTENT.
        Intent email = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + dialog.getString(R.string.SUPPORT_EMAIL), email.getDataString());
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry both the device model and the chosen rating.
        assertTrue(text, text.contains(android.os.Build.MODEL) && text.contains("Rating: 2"));
        assertEquals(AppReviewRequestManager.CHOICE_FEEDBACK, prefs().getString(AppReviewRequestManager.KEY_LAST_CHOICE, null));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void laterLogsADismissalAndMayAskAgain() {
        Activity dialog = rate(3);

        dialog.findViewById(R.id.negative_button).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(AppReviewRequestManager.CHOICE_DISMISSED, prefs().getString(AppReviewRequestManager.KEY_LAST_CHOICE, null));
        // One press of the negative button counts one dismissal and leaves never-show-again false,
        // so the prompt may return.
        assertEquals(1, prefs().getInt(AppReviewRequestManager.KEY_DISMISS_COUNT, 0));
        assertFalse(prefs().getBoolean(AppReviewRequestManager.KEY_NEVER_SHOW_AGAIN, false));
    }

    /**
     * Built with no intent. The rating is set before any button is pressed, because the rating
     * selects the positive or negative view.
     */
    private static Activity rate(int stars) {
        Activity dialog = Robolectric.buildActivity(AppReviewDialog.class).setup().get();
        ((RatingBar) dialog.findViewById(R.id.stars)).setRating(stars);
        return dialog;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppReviewRequestManager.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
