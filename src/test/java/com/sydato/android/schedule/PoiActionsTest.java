package com.sydato.android.schedule;

import static com.sydato.attendees.NetworkingTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.poi.Poi;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsContext;
import com.sydato.android.privacy.AuthenticatedWebViewActivity;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PoiActionsTest {

    @Test
    public void contactMailsTheVerificationOrOpensTheContactPageAndScheduleMeetingOpensItsPage() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        try {
            Guide guide = GuideSet.get().install("{\"id\":7,\"productIdentifier\":\"conf\",\"name\":\"Conf\",\"version\":1,"
                    + "\"summary\":{\"shortName\":\"conf24\"}}");
            GlobalsUtil.CURRENT_USER = new User(5, "Ada", "Lovelace", "ada@example.com", null);
            String session = "JWT " + backend.signIn(5);
            BaseSessionState.getInstance().setData(session);
            Activity host = ScheduleTesting.host();
            LayoutInflater place = host.getLayoutInflater().cloneInContext(
                    new PoiDetailsContext(host, guide, 42, new Poi("sales@example.com", "https://meet.example.com/conf")));

            View contact = place.inflate(R.layout.view_poi_contact_action, null);
            contact.findViewById(R.id.button).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(backend.accounts.mailed(session));

            backend.accounts.verify(session);
            contact.findViewById(R.id.button).performClick();
            Intent page = next();
            assertEquals(AuthenticatedWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").endsWith("/sponsor-to-attendee-webview/?guideShortName=conf24&customListItemId=42"));

            place.inflate(R.layout.view_poi_schedule_meeting_action, null).findViewById(R.id.button).performClick();
            assertEquals("https://meet.example.com/conf", next().getStringExtra("url"));

            LayoutInflater bare = host.getLayoutInflater().cloneInContext(new PoiDetailsContext(host, guide, 43, new Poi("", null)));
            assertEquals(View.GONE, bare.inflate(R.layout.view_poi_contact_action, null).getVisibility());
            assertEquals(View.GONE, bare.inflate(R.layout.view_poi_schedule_meeting_action, null).getVisibility());
        } finally {
            GlobalsUtil.CURRENT_USER = null;
            BaseSessionState.getInstance().setData(null);
            backend.stop();
        }
    }

    private static Intent next() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
