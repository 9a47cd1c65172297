/*
 * Follows an invite-only guide from being found to the point where a sign-in link is mailed.
 * inviteOnlyGuide publishes guide 42 flagged invite-only with one invited address, and it is
 * shared with the magic-link test. First a signed-in user who is not invited searches on the Find
 * guides tab and is stopped at the gate with a not-invited message. Then, signed out, the guide's
 * deep link leads through FetchGuideDetailsActivity to the gate. There an address that is not
 * invited gets a snackbar, while the invited one gets a mailed link and a manual sign-in route
 * that carries the address.
 */
package com.sydato.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.attendance.activity.GuideInviteActivity;
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity;
import com.sydato.android.home.search.GuideSearchItemView;
import com.sydato.android.registration.LoginActivity;
import com.sydato.android.session_verification.CheckIn;
import com.sydato.android.util.AppStateUtil;
import com.sydato.models.User;
import com.sydato.stubs.GuideBackend;
import com.sydato.util.router.UriLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideInviteActivityTest {

    /**
     * Package-private so the magic-link test can reuse the same guide id.
     */
    static final int GUIDE_ID = 42;

    /** The backend stand-in with an invite-only guide, not downloaded, to which ana is invited. */
    static CheckIn inviteOnlyGuide() throws Exception {
        CheckIn app = new CheckIn();
        // replaceFirst turns the document's first "{" into one that opens with "inviteOnly":true.
        // The flag therefore becomes the first field of the top-level object, provided the
        // document starts with that object.
        app.backend.guides.publish(GuideBackend.demoGuide(GUIDE_ID, 1, "Gala").replaceFirst("\\{", "{\"inviteOnly\":true,"));
        app.backend.invites.invite(GUIDE_ID, "ana@example.com");
        return app;
    }

    /**
     * Waits until the snackbar text view exists and its text equals the given string resource.
     * contentEquals compares characters, so styling spans do not matter.
     */
    static void waitForSnackbar(Activity activity, int text) throws InterruptedException {
        CheckIn.waitFor(() -> {
            TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return shown != null && activity.getString(text).contentEquals(shown.getText());
        });
    }

    @Test
    public void anInviteOnlyGuideStopsTheUninvitedAndMailsTheInvitedTheirLink() throws Exception {
        CheckIn app = inviteOnlyGuide();
        // Bob, signed in earlier but not invited, finds the guide and is stopped at its gate.
        AppStateUtil.onUserSignedIn(app.backend.signIn(7), new User(7, "Bob", "Bell", "bob@example.com", null),
                RuntimeEnvironment.getApplication());
        Activity home = AppRunner.startLauncher();
        home.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.findGuidesTab);
        // Child 1 of homePages is the page the Find guides tab shows.
        View page = home.<ViewGroup>findViewById(R.id.homePages).getChildAt(1);
        page.<EditText>findViewById(R.id.searchEditText).setText("gala");
        // Search results arrive asynchronously, so the test waits until the list exists and its
        // first child is a search result row.
        CheckIn.waitFor(() -> page.findViewById(R.id.recyclerView) != null
                && page.<ViewGroup>findViewById(R.id.recyclerView).getChildAt(0) instanceof GuideSearchItemView);
        page.<ViewGroup>findViewById(R.id.recyclerView).getChildAt(0).performClick();
        GuideInviteActivity bobsGate = CheckIn.follow(GuideInviteActivity.class);
        CheckIn.waitFor(() -> AppRunner.screen(bobsGate).contains(
                "MaterialTextView: " + bobsGate.getString(R.string.INVITE_VIEW_USER_NOT_INVITED)));
        assertFalse(bobsGate.isFinishing());
        // Signing out makes the rest of the test act as a visitor with no account.
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());

        // A bare activity is set up only to give the launcher a context to start the link from.
        UriLauncher.launch("gb://guide/" + GUIDE_ID, Robolectric.buildActivity(Activity.class).setup().get());
        CheckIn.follow(FetchGuideDetailsActivity.class);
        GuideInviteActivity gate = CheckIn.follow(GuideInviteActivity.class);
        assertTrue(AppRunner.screen(gate).contains("MaterialTextView: Gala"));
        assertTrue(AppRunner.screen(gate).contains("MaterialTextView: " + gate.getString(R.string.INVITE_VIEW_INVITE_ONLY)));

        EditText email = gate.findViewById(R.id.inviteEmail);
        email.setText("bob@example.com");
        gate.findViewById(R.id.inviteContinue).performClick();
        // An address that was never invited gets the not-on-whitelist snackbar and stays at the
        // gate.
        waitForSnackbar(gate, R.string.INVITE_VIEW_USER_NOT_ON_WHITELIST);

        email.setText("ana@example.com");
        gate.findViewById(R.id.inviteContinue).performClick();
        CheckIn.waitFor(() -> AppRunner.screen(gate).contains(
                "MaterialTextView: " + gate.getString(R.string.MAGIC_LINK_EMAIL_SUBTITLE) + "\nana@example.com"));
        assertTrue(app.backend.invites.mailedLink("ana@example.com") != null);

        gate.findViewById(R.id.signInManuallyButton).performClick();
        // The login screen is started for a result and receives the typed address as its "email"
        // extra.
        Intent login = shadowOf(gate).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("ana@example.com", login.getStringExtra("email"));
    }

}
