/*
 * Robolectric tests of the public profile screen over the NetworkingTestData fixture. One test
 * reaches the screen by tapping Bob on the attendees list and building the activity from the
 * recorded intent; the other builds it for Ada through PublicProfileActivity.getIntent. Both check
 * the shown texts and the visibility of the profile's views.
 */
package com.sydato.attendees;

import static com.sydato.attendees.NetworkingTestData.row;
import static com.sydato.attendees.NetworkingTestData.texts;
import static com.sydato.attendees.NetworkingTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sydato.attendees.publicprofile.PublicProfileActivity;
import com.sydato.models.Attendee;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublicProfileActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = NetworkingTestData.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void tappingAnAttendeeOpensTheirProfile() throws Exception {
        AttendeesActivity attendees = Robolectric.buildActivity(AttendeesActivity.class, NetworkingTestData.attendeesIntent())
                .setup().get();
        View overlay = attendees.findViewById(R.id.loadingOverlayAttendeesView);
        // The row can only be found once the loading overlay has gone.
        waitFor(() -> overlay.getVisibility() == View.GONE);
        row(attendees.findViewById(R.id.attendeesList), "Bob Bell").performClick();

        // The click only records the start, so the profile activity is built by hand from that
        // intent.
        Intent intent = shadowOf(attendees).getNextStartedActivity();
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class, intent).setup().get();
        View shown = profile.findViewById(R.id.publicProfile);
        assertTrue(texts(shown).toString(), texts(shown).contains("Bob Bell"));
        // Bob is connected with Ada, so the message control is shown.
        assertEquals("connected: message", View.VISIBLE, shown.findViewById(R.id.connected).getVisibility());
        // Bob's data has no appProfile, so the position and company line is hidden.
        assertEquals("no position or company", View.GONE, shown.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void profileRowShowsNamePositionCompanyAndAvatar() {
        Attendee ada = new Gson().fromJson(NetworkingTestData.ADA, Attendee.class);
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class,
                PublicProfileActivity.getIntent(RuntimeEnvironment.getApplication(), ada)).setup().get();

        List<String> shown = texts(profile.findViewById(R.id.publicProfile));
        assertEquals("Ada Lovelace", shown.get(0));
        // The second text joins position and company with ", ".
        assertEquals("Engineer, ACME", shown.get(1));
        assertNotNull(((ImageView) profile.findViewById(R.id.avatar)).getDrawable());
        // Ada is the current user set by start, so the connect action must stay hidden on her own
        // profile.
        assertEquals("no actions on one's own profile", View.GONE, profile.findViewById(R.id.connectAction).getVisibility());
    }
}
