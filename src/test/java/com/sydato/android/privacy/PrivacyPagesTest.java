/*
 * Exercises the authenticated web screens (privacy center, interests, generic web page and guide
 * setup) against a local BackendServer whose answers depend on whether a user is signed in. Tests
 * sign in through AppStateUtil with a token issued by backend.signIn and drive the screens under
 * Robolectric. They then read back what the web view was given (page) and which requests reached
 * the server (lastRequestTo). Page fetches finish after the triggering call returns, so idleUntil
 * paces every step between acting and asserting. tearDown signs out before stopping the server, so
 * each test starts with no user.
 */
package com.sydato.android.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.attendance.util.RegisterUserManager;
import com.sydato.android.feature.user.profile.UserProfileActivity;
import com.sydato.android.home.guide_download.DownloadGuideActivity;
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity;
import com.sydato.android.session_verification.CheckIn;
import com.sydato.android.util.AppStateUtil;
import com.sydato.models.User;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.Settings;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.GuideBackend;
import com.sydato.ui.component.SpaceAwareEmptyState;

import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {

    /**
     * Account id used both to sign in and in the expected request paths, where it appears as
     * accountId=42.
     */
    private static final int ADA = 42;
    /**
     * Guide id published by the setup test; it shows up in the expected onboarding request path
     * and in the page text.
     */
    private static final int SETUP_GUIDE_ID = 8;

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
    }

    @After
    public void tearDown() throws Exception {
        // Signing out resets the session that signIn stored, so a test that signed in doesn't hand
        // its user to the next one.
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
        backend.stop();
    }

    private void signIn() {
        // The server issues a token for account 42, and onUserSignedIn stores it together with a
        // user carrying the same id, so later page requests carry that token.
        String token = backend.signIn(ADA);
        AppStateUtil.onUserSignedIn(token, new User(ADA, "Ada", "Lovelace", "ada@example.com", null),
                RuntimeEnvironment.getApplication());
    }

    /** Lets the main thread run until the condition holds, as the page's fetch finishes. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline. On timeout it returns without failing, so the assertion that
        // follows each call is what actually reports a failure.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Drains posted main-thread work before each check, so results that background fetches
            // posted back are applied to the views.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            // A real sleep gives background threads time to post their results before the next
            // drain.
            Thread.sleep(20);
        }
    }

    private RecordedRequest lastRequestTo(String path) {
        // Keeps overwriting found, so the last matching request in arrival order wins. It returns
        // null when none matched, which the callers treat as "not sent yet".
        RecordedRequest found = null;
        for (RecordedRequest request : backend.received) {
            // Prefix match, so a query string after the path doesn't stop a match.
            if (request.getPath().startsWith(path)) {
                found = request;
            }
        }
        return found;
    }

    private static String page(AppCompatActivity activity) {
        AuthenticatedWebView webView = activity.findViewById(R.id.webView);
        // Yields an empty string while nothing has been loaded, so contains checks inside
        // idleUntil conditions are simply false instead of throwing.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void privacyCenterShowsRetryUntilThePageLoadsForTheSignedInUser() throws Exception {
        // The current guide is set globally before the screen is built; the attendee-list request
        // checked at the end of this test is for this guide.
        GlobalsUtil.GUIDE = GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        ActivityController<PrivacyCenterActivity> controller = Robolectric.buildActivity(PrivacyCenterActivity.class,
                PrivacyCenterActivity.Companion.getIntent(RuntimeEnvironment.getApplication())).setup();
        PrivacyCenterActivity activity = controller.get();
        assertEquals("Privacy Center", activity.getSupportActionBar().getTitle().toString());
        SpaceAwareEmptyState emptyState = activity.findViewById(R.id.emptyState);

        // Nobody is signed in: the backend refuses the page and the retry state shows.
        idleUntil(() -> emptyState.getVisibility() == View.VISIBLE);
        // Re-asserted because idleUntil returns quietly on timeout.
        assertEquals(View.VISIBLE, emptyState.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());

        // Signing in alone doesn't reload the page; the retry button must be pressed. The loading
        // view is already visible when that click returns, before the fetch completes.
        signIn();
        emptyState.getButton().performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        idleUntil(() -> activity.findViewById(R.id.webView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, emptyState.getVisibility());
        assertTrue(page(activity), page(activity).contains("Privacy Center"));
        // The page request must carry the stored token in an Authorization header beginning "JWT
        // ".
        assertTrue(lastRequestTo("/gdpr-webview/").getHeader("Authorization").startsWith("JWT "));

        // Leaving asks again whether the user is listed among the guide's attendees.
        controller.pause().stop().destroy();
        idleUntil(() -> lastRequestTo("/service/v5/attendee-list/") != null);
        assertTrue(lastRequestTo("/service/v5/attendee-list/") != null);
    }

    @Test
    public void theProfileOpensThePrivacyCenterAndTheUsersInterestsForTheGuide() throws Exception {
        GlobalsUtil.GUIDE = GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        signIn();
        // Opens the profile the way a deep link does, then builds the profile from the intent the
        // link handler started.
        Intent toProfile = shadowOf(AppRunner.openLink("gb://profile")).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, toProfile).setup().get();
        profile.findViewById(R.id.profilePrivacyCenter).performClick();
        // Only the class of the started intent is checked; the privacy center itself is not built
        // in this test.
        assertEquals(PrivacyCenterActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.profileInterests).performClick();
        EditInterestsActivity activity = Robolectric.buildActivity(EditInterestsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        idleUntil(() -> activity.findViewById(R.id.webView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertTrue(page(activity), page(activity).contains("Interests in demo1"));
        // The path must match exactly, parameter order included: accountId 42 comes from ADA, and
        // the short name comes from the demo guide installed above.
        assertEquals("/user-interests-webview/?accountId=42&guideShortName=demo1",
                lastRequestTo("/user-interests-webview/").getPath());
    }

    @Test
    public void webPageShowsItsTitleOrAnErrorThatCloses() throws Exception {
        signIn();
        // The same privacy page as the first test, opened through the generic authenticated web
        // view with a title of its own.
        String url = Settings.getAPIHost(RuntimeEnvironment.getApplication()) + "/gdpr-webview/";
        AuthenticatedWebViewActivity activity = Robolectric.buildActivity(AuthenticatedWebViewActivity.class,
                AuthenticatedWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, "Contact")).setup().get();
        assertEquals("Contact", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        idleUntil(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertTrue(page(activity), page(activity).contains("Privacy Center"));

        // Once signed out, the same address is refused, and the screen shows an error dialog
        // instead of the page.
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
        AuthenticatedWebViewActivity failed = Robolectric.buildActivity(AuthenticatedWebViewActivity.class,
                AuthenticatedWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, "Contact")).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The page could not be loaded.", shadowOf(dialog).getMessage().toString());
        // The dialog alone doesn't close the screen. Only its positive button does, and only after
        // the main looper has been drained.
        assertTrue(!failed.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());

        // An empty address shows the same error.
        AuthenticatedWebViewActivity empty = Robolectric.buildActivity(AuthenticatedWebViewActivity.class,
                AuthenticatedWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "", "Contact")).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The page could not be loaded.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.isFinishing());
    }

    public static class ClosedEvents {
        final List<GuideSetupClosedEvent> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(GuideSetupClosedEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void aGuideJustDownloadedOpensTheAttendeesSetupAndSkipCloses() throws Exception {
        // Publishing guide 8 lets opening its link go through fetching details, downloading and
        // the container, which then starts the setup screen for the newly downloaded guide.
        backend.guides.publish(GuideBackend.demoGuide(SETUP_GUIDE_ID, 1, "Setup Fest"));
        signIn();
        AppRunner.openLink("gb://guide/" + SETUP_GUIDE_ID);
        // The follow calls come in the order the screens start; the setup screen appears only
        // after the download button is clicked.
        CheckIn.follow(FetchGuideDetailsActivity.class);
        CheckIn.follow(DownloadGuideActivity.class).findViewById(R.id.downloadButtonView).performClick();
        ContainerActivity container = CheckIn.follow(ContainerActivity.class);
        GuideSetupActivity setup = CheckIn.follow(GuideSetupActivity.class);

        idleUntil(() -> page(setup).contains("Set up guide"));
        assertTrue(page(setup), page(setup).contains("Set up guide " + SETUP_GUIDE_ID));
        // The expected query holds the attendee id from RegisterUserManager, account 42 and guide
        // 8, in exactly this order.
        assertEquals("/onboarding-flow/?attendeeId=" + RegisterUserManager.get().getAttendeeId() + "&accountId=42&guideId="
                + SETUP_GUIDE_ID, lastRequestTo("/onboarding-flow/").getPath());
        assertEquals(View.GONE, setup.findViewById(R.id.loading).getVisibility());

        ClosedEvents closed = new ClosedEvents();
        // Registered only around the skip and refusal steps and unregistered in finally, so a
        // failed assertion can't leave this subscriber on the shared bus for later tests.
        EventBus.getDefault().register(closed);
        try {
            shadowOf(setup).clickMenuItem(R.id.skip);
            assertTrue(setup.isFinishing());
            // Skip must post exactly one close event.
            assertEquals(1, closed.seen.size());

            // A page refused to this account closes the setup as well.
            GuideSetupActivity.start(container, SETUP_GUIDE_ID, 7L, 99L);
            GuideSetupActivity refused = Robolectric.buildActivity(GuideSetupActivity.class,
                    shadowOf(container).getNextStartedActivity()).setup().get();
            idleUntil(refused::isFinishing);
            assertTrue(refused.isFinishing());
        } finally {
            EventBus.getDefault().unregister(closed);
        }
    }
}
