/*
 * Checks place detail screens reached from a published guide, together with the pages their
 * actions open. The first test rewrites the GUIDE's meeting link to a MockWebServer address,
 * installs the guide and opens its container. It then opens each place through open and checks
 * name, description, video, the quick-info copy, a contact action that first needs account
 * verification, and the booking page request. The second test opens a place link with no guide set
 * and checks that the guide gets chosen and that the web player follows the screen's lifecycle.
 * Both tests stop the backend in finally; the first also clears the user and session.
 */
package com.sydato.android.schedule;

import static com.sydato.attendees.NetworkingTestData.texts;
import static com.sydato.attendees.NetworkingTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsActivity;
import com.sydato.android.privacy.AuthenticatedWebViewActivity;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PoiActionsTest {

    /** Guide 7 whose menu opens two places: Acme with every part, Booth 9 with none. */
    private static final String GUIDE = "{\"id\":7,\"productIdentifier\":\"conf\",\"name\":\"Conf\",\"version\":1,"
            + "\"summary\":{\"shortName\":\"conf24\"},\"tables\":{\"GUIDE_MENU_ITEM\":["
            + "{\"_id\":1,\"NAME\":\"Acme\",\"URL\":\"gb://guide/7/poi?id=42\",\"RANK\":0},"
            + "{\"_id\":2,\"NAME\":\"Booth 9\",\"URL\":\"gb://guide/7/poi?id=43\",\"RANK\":1}],"
            + "\"GUIDE_CUSTOM_LIST_ITEM\":[{\"_id\":42,\"NAME\":\"Acme\",\"DESCRIPTION\":\"Robots for events\","
            + "\"CONTACT_EMAIL\":\"sales@example.com\",\"MEETING_URL\":\"https://meet.example.com/conf\","
            + "\"VIDEO_URL\":\"https://video.example.com/embed/3\",\"QUICK_INFO\":["
            + "{\"title\":\"Booth\",\"content\":\"Hall A, 12\",\"icon\":\"icons/pin.png\"},"
            + "{\"title\":\"Wi-Fi\",\"content\":\"Network Acme, password robots\",\"icon\":\"icons/wifi.png\"},"
            + "{\"title\":\"Hours\",\"content\":\"9 to 5\",\"icon\":\"icons/clock.png\"}]},"
            + "{\"_id\":43,\"NAME\":\"Booth 9\"}]}}";

    @Test
    public void aPlaceOfTheGuideMenuShowsItsPartsAndItsActionsReachTheirPages() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // The exhibitor's booking site, another host than the app's backend.
        MockWebServer booking = new MockWebServer();
        // One queued response for the single page load the test expects.
        booking.enqueue(new MockResponse().setBody("<html><body>Book a slot</body></html>"));
        booking.start();
        try {
            // Only the meeting link is swapped, for the booking server's /conf address; the rest
            // of GUIDE is published unchanged.
            backend.guides.publish(GUIDE.replace("https://meet.example.com/conf", booking.url("/conf").toString()));
            GuideSet.get().install(backend.guides.document(7));
            GlobalsUtil.CURRENT_USER = new User(5, "Ada", "Lovelace", "ada@example.com", null);
            // Kept in a variable because mailed and verify on the backend accounts stub are keyed
            // by this exact session string.
            String session = "JWT " + backend.signIn(5);
            BaseSessionState.getInstance().setData(session);
            ContainerActivity guide = Robolectric.buildActivity(ContainerActivity.class,
                    ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), 7L)).setup().get();
            // The menu row's title must be on screen before open searches the rows.
            waitFor(() -> AppRunner.screen(guide).contains("TitleView: Acme"));

            Activity place = open(guide, "Acme");
            assertTrue(place instanceof PoiDetailsActivity);
            assertTrue(texts(place.findViewById(R.id.poiName)).contains("Acme"));
            assertTrue(texts(place.findViewById(R.id.poiDescription)).contains("Robots for events"));
            WebView player = place.findViewById(R.id.webView);
            // The player loads the place's video link unchanged.
            assertEquals("https://video.example.com/embed/3", shadowOf(player).getLastLoadedUrl());
            RecyclerView facts = place.findViewById(R.id.quickInfoList);
            // Three quick-info entries give three rows.
            assertEquals(3, facts.getChildCount());
            // Index 1 is the second entry; its long press opens a dialog whose copy action must
            // put that entry's content on the clipboard.
            facts.getChildAt(1).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.copyAction).performClick();
            ClipboardManager clipboard = (ClipboardManager) place.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("Network Acme, password robots", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            View contact = place.findViewById(R.id.contactAction).findViewById(R.id.button);
            // First tap on contact: the stub records a mail for this session instead of a page
            // opening. After verify, the second tap opens the page.
            contact.performClick();
            waitFor(() -> backend.accounts.mailed(session));
            backend.accounts.verify(session);
            contact.performClick();
            Intent page = next();
            assertEquals(AuthenticatedWebViewActivity.class.getName(), page.getComponent().getClassName());
            // The contact page URL carries the guide's short name conf24 and the place id 42, both
            // taken from GUIDE.
            assertTrue(page.getStringExtra("url").endsWith("/sponsor-to-attendee-webview/?guideShortName=conf24&customListItemId=42"));
            WebView contactPage = Robolectric.buildActivity(AuthenticatedWebViewActivity.class, page).setup().get().findViewById(R.id.webView);
            // The page content arrives through loadDataWithBaseURL, so the test polls until the
            // shadow records one before reading its text.
            waitFor(() -> shadowOf(contactPage).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(contactPage).getLastLoadDataWithBaseURL().data.contains("Contact place 42 of conf24"));
            // The booking site gets the page request without the user's session token.
            place.findViewById(R.id.scheduleMeetingAction).findViewById(R.id.button).performClick();
            Intent meeting = next();
            // The intent's url is exactly the booking address that replaced the meeting link.
            assertEquals(booking.url("/conf").toString(), meeting.getStringExtra("url"));
            // Building the screen makes the page request. takeRequest returns null after 10
            // seconds without one, which makes the next call throw and fails the test.
            Robolectric.buildActivity(AuthenticatedWebViewActivity.class, meeting).setup();
            assertNull(booking.takeRequest(10, TimeUnit.SECONDS).getHeader("Authorization"));

            // Place 43, which has none of the optional fields.
            Activity bare = open(guide, "Booth 9");
            assertTrue(texts(bare.findViewById(R.id.poiName)).contains("Booth 9"));
            // Video header, contact and schedule-meeting controls are all hidden when their fields
            // are absent.
            for (int part : new int[]{R.id.poiVideoHeader, R.id.contactAction, R.id.scheduleMeetingAction}) {
                assertEquals(View.GONE, bare.findViewById(part).getVisibility());
            }
            assertEquals(0, ((RecyclerView) bare.findViewById(R.id.quickInfoList)).getChildCount());
        } finally {
            // Globals and session are reset so later tests do not inherit user 5; both servers are
            // stopped even if an assertion fails.
            GlobalsUtil.CURRENT_USER = null;
            BaseSessionState.getInstance().setData(null);
            backend.stop();
            booking.shutdown();
        }
    }

    @Test
    public void aPlaceLinkWithNoGuideOpenOpensThePlaceWhoseVideoStopsWithItsScreen() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        try {
            backend.guides.publish(GUIDE);
            GuideSet.get().install(backend.guides.document(7));
            // With no current guide, the place screen must find guide 7 itself, which the check
            // further down confirms.
            GlobalsUtil.GUIDE = null;
            // The detail screen is built from the intent that opening the place link started.
            ActivityController<PoiDetailsActivity> controller = Robolectric.buildActivity(PoiDetailsActivity.class,
                    shadowOf(AppRunner.openLink("gb://guide/7/poi?id=42")).getNextStartedActivity()).setup();
            PoiDetailsActivity place = controller.get();
            // Three rows show that place 42 loaded in full through this route.
            assertEquals(3, ((RecyclerView) place.findViewById(R.id.quickInfoList)).getChildCount());
            assertEquals(7, GlobalsUtil.GUIDE.getGuideId());

            WebView player = place.findViewById(R.id.webView);
            // Pausing the screen must pause the player; stop and destroy must then destroy it.
            controller.pause();
            assertTrue(shadowOf(player).wasOnPauseCalled());
            controller.stop().destroy();
            assertTrue(shadowOf(player).wasDestroyCalled());
        } finally {
            // This test sets no user or session, so only the backend is stopped.
            backend.stop();
        }
    }

    /** Taps the guide's menu row of that name and starts the screen it asks for. */
    private static Activity open(ContainerActivity guide, String name) {
        // The menu rows are the children of the scroll view's first child.
        ViewGroup menu = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.scroll_view)).getChildAt(0);
        // Every row whose texts contain the name is clicked, not only the first, and the match is
        // a containment test.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).contains(name)) {
                menu.getChildAt(i).performClick();
            }
        }
        // Returns whichever screen the click started.
        return ScheduleTesting.startNext();
    }

    private static Intent next() throws InterruptedException {
        // A one-element array lets the lambda store the intent, since a local captured by a lambda
        // must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the value is saved
        // in the same step that tests it for null.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
