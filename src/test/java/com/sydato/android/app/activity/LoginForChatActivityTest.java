/*
 * Checks the log-in-for-chat prompt: how the home screen reaches it when signed out, and where
 * each dialog choice leads. Each test builds the activity from its own intent. The activity shows
 * an alert dialog at once, which the tests read as ShadowDialog's latest dialog. Each click is
 * followed by idling the main looper, so the activity's reaction, such as finishing, has run
 * before the assertions.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.feature.user.profile.UserProfileActivity;
import com.sydato.android.registration.SignUpForkActivity;
import com.sydato.android.util.AppStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginForChatActivityTest {

    private LoginForChatActivity start() {
        return Robolectric.buildActivity(LoginForChatActivity.class,
                LoginForChatActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void signedOutTheHomeScreensAvatarAsksToLogInToChat() throws Exception {
        // The user is signed out first, so the avatar tap on the launched home screen must start
        // the prompt.
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
        Activity home = AppRunner.startLauncher();
        home.findViewById(R.id.currentUserAvatarView).performClick();
        assertEquals(LoginForChatActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInLeadsToSignUpThenTheProfile() {
        LoginForChatActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Log in to chat with other attendees.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Log in finishes the prompt and starts sign-up. The profile screen's intent is handed to
        // sign-up in PENDING_INTENT as its next screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpForkActivity.class.getName(), signUp.getComponent().getClassName());
        Intent next = signUp.getParcelableExtra(SignUpForkActivity.PENDING_INTENT);
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelAndDismissCloseIt() {
        // Both the negative button and cancelling the dialog, as back would, finish the prompt.
        // The negative button starts nothing.
        LoginForChatActivity cancelled = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        LoginForChatActivity dismissed = start();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed.isFinishing());
    }
}
