/*
 * Follows a mailed sign-in link into the app. open hands the link to AppRunner.openLink, expects
 * the routing activity to finish, follows to the validation screen, and waits until that screen
 * either starts a screen for a result or finishes. The first test takes a new user through terms
 * and password creation, passing each result back by hand, and then on to the guide download.
 * After signing out, it reuses the same link, which ends at the gate with the invalid-token
 * snackbar. The second test opens a link that has no token and checks that no magic-link request
 * reached the backend.
 */
package com.sydato.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.attendance.activity.GuideInviteActivity;
import com.sydato.android.attendance.activity.ValidateMagicLinkTokenActivity;
import com.sydato.android.home.guide_download.DownloadGuideActivity;
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity;
import com.sydato.android.registration.TermsAgreementActivity;
import com.sydato.android.registration.create_user.CompleteCreateUserActivity;
import com.sydato.android.session_verification.CheckIn;
import com.sydato.android.util.AppStateUtil;
import com.sydato.persistence.util.GlobalsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ValidateMagicLinkTokenActivityTest {

    /** Opens the mailed link as a mail app does. */
    private static ValidateMagicLinkTokenActivity open(String link) throws Exception {
        assertTrue(AppRunner.openLink(link).isFinishing());
        ValidateMagicLinkTokenActivity validate = CheckIn.follow(ValidateMagicLinkTokenActivity.class);
        assertTrue(validate.isLaunchedFromDeepLink());
        // Both outcomes are awaited: a valid token starts the next step for a result, while a
        // rejected one finishes the screen.
        CheckIn.waitFor(() -> shadowOf(validate).peekNextStartedActivityForResult() != null || validate.isFinishing());
        return validate;
    }

    @Test
    public void aNewUsersLinkGoesThroughTermsAndPasswordToTheGuideOnceThenShowsTheError() throws Exception {
        CheckIn app = GuideInviteActivityTest.inviteOnlyGuide();
        // Asks the backend to mail the invited address a link for guide 42. The link is read back
        // on the next line.
        app.backend.invites.magicLink(GuideInviteActivityTest.GUIDE_ID, "guidebook", "ana@example.com");
        String link = app.backend.invites.mailedLink("ana@example.com");

        ValidateMagicLinkTokenActivity validate = open(link);
        IntentForResult toTerms = shadowOf(validate).getNextStartedActivityForResult();
        TermsAgreementActivity terms = Robolectric.buildActivity(TermsAgreementActivity.class, toTerms.intent).setup().get();
        // Both boxes are ticked before agreeing.
        terms.findViewById(R.id.tosCheckBox).performClick();
        terms.findViewById(R.id.privacyPolicyCheckBox).performClick();
        terms.findViewById(R.id.agreeButton).performClick();
        IntentForResult toAccount = shadowOf(terms).getNextStartedActivityForResult();
        CompleteCreateUserActivity account = Robolectric.buildActivity(CompleteCreateUserActivity.class, toAccount.intent).setup().get();
        ((EditText) account.findViewById(R.id.password)).setText("correct horse");
        account.findViewById(R.id.completeAccount).performClick();
        CheckIn.waitFor(account::isFinishing);
        // Results are delivered innermost first. The account screen's result goes to terms, and
        // then terms' result goes to the validation screen, because the code terms returns is only
        // read after terms has received its own.
        shadowOf(terms).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), null);
        shadowOf(validate).receiveResult(toTerms.intent, shadowOf(terms).getResultCode(), null);

        // The password typed in the account step is the one the backend stored for the user who is
        // now current.
        assertEquals("correct horse", app.backend.invites.passwordOf(GlobalsUtil.CURRENT_USER.getId()));
        // Once both results are in, validation continues through fetching the guide and the gate
        // to the download screen.
        CheckIn.follow(FetchGuideDetailsActivity.class);
        CheckIn.follow(GuideInviteActivity.class);
        CheckIn.follow(DownloadGuideActivity.class);

        AppStateUtil.onUserSignedOut(validate);
        // The used link is rejected, so the validation screen finishes instead of starting terms.
        assertTrue(open(link).isFinishing());
        CheckIn.follow(FetchGuideDetailsActivity.class);
        GuideInviteActivityTest.waitForSnackbar(CheckIn.follow(GuideInviteActivity.class), R.string.MAGIC_LINK_TOKEN_INVALID);
    }

    @Test
    public void aLinkCutBeforeItsTokenOpensTheScreenWithoutARequest() throws Exception {
        CheckIn app = new CheckIn();
        // The link stops where the token would begin.
        assertTrue(AppRunner.openLink("gb://magic-link/").isFinishing());
        ValidateMagicLinkTokenActivity validate = CheckIn.follow(ValidateMagicLinkTokenActivity.class);

        assertFalse(validate.isFinishing());
        // No request path may start with the magic-link API prefix, so the screen opened without
        // contacting the backend.
        assertTrue(app.backend.received.stream().noneMatch(request -> request.getPath().startsWith("/api/v1/magic-links/")));
    }
}
