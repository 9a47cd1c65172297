/*
 * Opens EventDetailsActivity for a session in a guide installed through ScheduleTesting, then
 * checks what it shows and what it starts. The first test covers the title, room, about text,
 * embedded video and track link. It also checks that the video web view is paused and destroyed
 * along with the activity. The second test grants a user a permission on a backend, signs them in
 * and waits until PermissionManager holds it. It then checks that the verifier tools appear and
 * start the attendance screens for the session. A second guide where the user holds only another
 * permission shows no tools. That test starts its own server, so sign-out and stopping the server
 * sit in finally.
 */
package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.installGuide;
import static com.sydato.android.schedule.ScheduleTesting.session;
import static com.sydato.android.schedule.ScheduleTesting.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sydato.android.R;
import com.sydato.android.schedule.details.EventDetailsActivity;
import com.sydato.android.session_verification.AttendanceRecordActivity;
import com.sydato.android.session_verification.AttendanceVerificationActivity;
import com.sydato.android.AppRunner;
import com.sydato.android.util.AppStateUtil;
import com.sydato.models.GBPermission;
import com.sydato.models.User;
import com.sydato.permissions.PermissionManager;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.stubs.BackendServer;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {

    /**
     * One date for both tests, so every session falls on the installed guide's single day.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void detailsShowTheSessionWithItsVideoAndItsTrackOpensTheTracksSchedule() throws Exception {
        // The last argument is raw JSON appended to the session's fields, here adding a video
        // address; the second test passes an empty string for none.
        installGuide(today, today, session(1, "Keynote", today, "09:00", "10:00", "1",
                ",\"VIDEO_URL\":\"https://video.example.com/embed/1\""));

        ActivityController<EventDetailsActivity> controller = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(RuntimeEnvironment.getApplication(), ScheduleTesting.GUIDE_ID, 1, false)).setup();
        Activity details = controller.get();

        assertTrue(shows(details, "Keynote"));
        assertTrue(shows(details, "Hall A"));
        assertTrue(shows(details, "About Keynote"));
        WebView video = details.findViewById(R.id.webView);
        assertEquals("https://video.example.com/embed/1", shadowOf(video).getLastLoadedUrl());

        assertTrue(shows(details, "Design"));
        details.findViewById(R.id.trackView).performClick();
        // The track click starts its screen through the application context, so the intent is read
        // from the application's shadow rather than the activity's.
        Intent schedule = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // The tracks extra carries the session's track id "1" as a string.
        assertEquals("1", schedule.getStringExtra("tracks"));

        // Leaving the screen stops the video, and closing it ends it.
        controller.pause();
        assertTrue(shadowOf(video).wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(shadowOf(video).wasDestroyCalled());
    }

    @Test
    public void attendanceVerifiersGetTheSessionsToolsWhichOpenItsRecord() throws Exception {
        installGuide(today, today, session(1, "Keynote", today, "09:00", "10:00", "1", ""));
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // Grants the verifier permission in this guide to user 5, the user signed in on the next
        // line.
        backend.permissions.grant(ScheduleTesting.GUIDE_ID, 5, "GUIDE_VERIFY_ATTENDEE");
        AppStateUtil.onUserSignedIn(backend.signIn(5), new User(5, "Ada", "Lovelace", "ada@example.com", null),
                RuntimeEnvironment.getApplication());
        try {
            // Permissions arrive after sign-in returns, so the screen is built only once
            // PermissionManager holds this one under the guide's key "conf".
            ScheduleTesting.waitFor(() -> PermissionManager.getInstance().hasPermission("conf", GBPermission.GUIDE_VERIFY_ATTENDEE));
            Activity details = Robolectric.buildActivity(EventDetailsActivity.class,
                    EventDetailsActivity.getIntent(RuntimeEnvironment.getApplication(), ScheduleTesting.GUIDE_ID, 1, false)).setup().get();
            ScheduleTesting.idle();

            assertTrue(shows(details, "Scan attendee code"));
            details.findViewById(R.id.scanAttendeeCode).performClick();
            Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AttendanceVerificationActivity.class.getName(), scan.getComponent().getClassName());
            assertEquals("1", scan.getStringExtra("sessionId"));
            details.findViewById(R.id.viewAttendanceRecord).performClick();
            Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AttendanceRecordActivity.class.getName(), record.getComponent().getClassName());
            assertEquals("1", record.getStringExtra("sessionId"));

            // In a guide where the backend gives the user no verifier role, the session has no tools.
            Guide other = installGuide(8, null, today, today, session(1, "Keynote", today, "09:00", "10:00", "1", ""));
            backend.permissions.grant(8, 5, "MOBILE_ADMIN");
            // Loading is started by hand for this guide, and the wait below uses that guide's own
            // key "conf8".
            PermissionManager.getInstance().loadPermissions(other);
            ScheduleTesting.waitFor(() -> PermissionManager.getInstance().hasPermission("conf8", GBPermission.MOBILE_ADMIN));
            Activity otherDetails = Robolectric.buildActivity(EventDetailsActivity.class,
                    EventDetailsActivity.getIntent(RuntimeEnvironment.getApplication(), 8, 1, false)).setup().get();
            ScheduleTesting.idle();
            // MOBILE_ADMIN alone doesn't bring the scan tool.
            assertFalse(shows(otherDetails, "Scan attendee code"));
        } finally {
            AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
            backend.stop();
        }
    }
}
