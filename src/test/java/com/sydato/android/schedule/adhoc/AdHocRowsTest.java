/*
 * Checks that the meeting form shows the open guide's name and that Done saves only when the
 * conference link field holds a valid URL. Invalid text keeps the form open with an error message;
 * a valid link finishes the form and is stored on the meeting.
 */
package com.sydato.android.schedule.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydato.android.R;
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHocRowsTest {

    private final BackendServer backend = new BackendServer();

    @Before
    public void setUp() throws Exception {
        MeetingFixture.start(backend);
    }

    @After
    public void tearDown() throws Exception {
        MeetingFixture.stop(backend);
    }

    @Test
    public void formShowsTheGuideAndSavesOnlyAValidConferenceLink() throws Exception {
        Guide guide = MeetingFixture.openGuide();
        CreateAdHocEventActivity form = MeetingFixture.openForm(guide);
        assertTrue(MeetingFixture.shows(form, "Expo 2026"));

        MeetingFixture.type(form, R.id.adHocEventTitle, "Sync");
        MeetingFixture.type(form, R.id.conferenceText, "not a link");
        MeetingFixture.tapToolbarItem(form, R.id.done);
        // A refused save must keep the form open. The same form is then corrected and saved, so
        // the first stored meeting is the one saved by the second tap.
        assertFalse(form.isFinishing());
        assertTrue(MeetingFixture.shows(form, form.getString(R.string.ADHOC_SESSION_INVALID_URL)));

        MeetingFixture.type(form, R.id.conferenceText, "https://meet.example.com/abc");
        MeetingFixture.tapToolbarItem(form, R.id.done);
        assertTrue(form.isFinishing());
        assertEquals("https://meet.example.com/abc", MeetingFixture.storedMeetings().get(0).getExternalLink());
    }
}
