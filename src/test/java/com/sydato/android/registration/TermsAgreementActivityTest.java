/*
 * Checks the terms-agreement screen as a sign-up flow opens it: for a result, with an intent for
 * the next screen and a request code. Agreeing needs both checkboxes. It then starts that next
 * screen for a result under the same request code. When the result comes back, it finishes with
 * the same code and the very same data intent. The two links open the terms and privacy pages in
 * WebViewActivity, and close finishes with RESULT_CANCELED.
 */
package com.sydato.android.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TermsAgreementActivityTest {

    /**
     * Action-only intent with no component; only its action is compared, so it never has to
     * resolve to a real activity.
     */
    private static final Intent NEXT = new Intent("com.sydato.test.NEXT_SCREEN");

    @Test
    public void agreeNeedsBothBoxesThenStartsTheNextScreenAndRelaysItsResult() {
        TermsAgreementActivity terms = startForResult();
        View agree = terms.findViewById(R.id.agreeButton);

        assertFalse(agree.isEnabled());
        // One box alone must keep the button disabled; only the second box enables it.
        terms.findViewById(R.id.tosCheckBox).performClick();
        assertFalse(agree.isEnabled());
        terms.findViewById(R.id.privacyPolicyCheckBox).performClick();
        assertTrue(agree.isEnabled());

        agree.performClick();
        ShadowActivity.IntentForResult next = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(NEXT.getAction(), next.intent.getAction());
        // 30 is the request code given in startForResult, and it must be forwarded unchanged to
        // the next screen.
        assertEquals(30, next.requestCode);

        Intent data = new Intent().putExtra("userId", 5);
        // Plays the next screen returning. assertSame below requires the screen to pass on this
        // exact Intent object, not a copy.
        shadowOf(terms).receiveResult(next.intent, Activity.RESULT_OK, data);
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertSame(data, shadowOf(terms).getResultIntent());
    }

    @Test
    public void linksOpenTheTermsAndPrivacyPagesAndCloseCancels() {
        TermsAgreementActivity terms = startForResult();

        terms.findViewById(R.id.tosLink).performClick();
        Intent tos = shadowOf(terms).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tos.getComponent().getClassName());
        assertEquals(terms.getString(R.string.terms_of_service_url), tos.getStringExtra(WebViewActivity.URL_KEY));
        terms.findViewById(R.id.privacyPolicyLink).performClick();
        assertEquals(terms.getString(R.string.privacy_policy_url),
                shadowOf(terms).getNextStartedActivity().getStringExtra(WebViewActivity.URL_KEY));

        // Closing without agreeing finishes the screen with RESULT_CANCELED, so the caller can
        // tell it apart from a completed sign-up.
        terms.findViewById(R.id.close).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
    }

    /** Opens the screen as a sign-up flow does: for a result, with the screen to go on to. */
    private static TermsAgreementActivity startForResult() {
        // A plain Activity serves only as the caller, so that the intent the static starter sends
        // can be captured and used to build the screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TermsAgreementActivity.startForResult(caller, NEXT, 30, SignUpMetrics.SignUpFlow.INVITE);
        // Building from the captured intent gives the screen the same extras a real caller would
        // send.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TermsAgreementActivity.class, intent).setup().get();
    }
}
