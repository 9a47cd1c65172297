/*
 * Drives the schedule screen against a BackendServer stub to check meeting invitations from end to
 * end. Each test starts the stub, points the app at it, installs a guide for today and sets the
 * current user and a "JWT " session from backend.signIn before opening ScheduleActivity. The first
 * test seeds a pending invitation both locally and on the backend, then checks that accepting it
 * in the row changes the backend status. The second plays both phones on one database: it switches
 * the current user and session between users 9 and 5, syncs the organizer's meeting up, clears the
 * local tables and reads the meeting back as the invitee.
 */
package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.installGuide;
import static com.sydato.android.schedule.ScheduleTesting.row;
import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static com.sydato.android.schedule.ScheduleTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleItemUtil;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleUtil;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.MeetingInvitation;
import com.sydato.persistence.ScheduleDaoSession;
import com.sydato.persistence.SchedulePersistence;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetingInviteTest {

    /**
     * Taken once per test instance, so the guide window and every start time fall on the same
     * date. JUnit builds a new instance for each test method.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * A fresh stub for each test; each test calls start on it before pointing the app at it.
     */
    private final BackendServer backend = new BackendServer();

    @After
    public void stopBackend() throws Exception {
        // Runs after every test, pass or fail: open screens are closed first, then the stub is
        // stopped.
        ScheduleTesting.closeScreens();
        backend.stop();
    }

    @Test
    public void acceptingAnInvitationInMyScheduleAnswersItOnTheBackend() throws Exception {
        backend.start();
        AppRunner.useBackend(backend);
        installGuide(today, today);
        // User id 5 matches both the signIn(5) token and the invitee passed to invite(40, 5).
        GlobalsUtil.CURRENT_USER = new User(5, "Ada", "L", "ada@example.com", null);
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(5));
        // The backend invitation is for meeting 40 and invitee 5. Its returned id is reused for
        // the local MeetingInvitation row, so the local accept and the later status lookup address
        // the same record.
        long invitationId = backend.meetingInvitations.invite(40, 5);
        ScheduleDaoSession db = SchedulePersistence.getSession(RuntimeEnvironment.getApplication());
        AdHocScheduleItem meeting = new AdHocScheduleItem();
        // The owner, 9, differs from the current user, 5, so the meeting is someone else's and the
        // row is expected to offer the invitation.
        meeting.setUserId(9);
        meeting.setGuideId(ScheduleTesting.GUIDE_ID);
        meeting.setTitle("Coffee with Bob");
        // Start is 15:00 of today at UTC, built as a local date-time and then pinned to the UTC
        // zone before conversion to Date.
        meeting.setStartTime(today.toLocalDateTime(new LocalTime(15, 0)).toDateTime(DateTimeZone.UTC).toDate());
        // Meeting id 40 ties this row to the invitation created on the backend and to the local
        // invitation row inserted below.
        meeting.setMeetingId(40L);
        // As the form gives every meeting it saves.
        meeting.setClientId("meeting-40");
        db.getAdHocScheduleItemDao().insert(meeting);
        // Status PENDING is the state in which the row is expected to show the "Meeting
        // invitation" label and an Accept button.
        db.getMeetingInvitationDao().insert(new MeetingInvitation(invitationId, 40L, 5, MeetingInvitation.PENDING));

        // As in the other schedule tests, true opens the My Schedule list rather than the full day
        // list.
        ScheduleActivity.start(ScheduleTesting.host(), true);
        Activity schedule = startNext();
        // The title must appear before the label is checked, so the assertion does not run against
        // an unloaded list.
        waitFor(() -> shows(schedule, "Coffee with Bob"));
        assertTrue(shows(schedule, "Meeting invitation"));

        // The accept button is looked up inside today's row for the meeting, so it answers that
        // row's invitation only.
        row(schedule, today, "Coffee with Bob").findViewById(R.id.accept).performClick();

        // Both the label and the Accept text must be gone; only then is the backend status read.
        waitFor(() -> !shows(schedule, "Meeting invitation") && !shows(schedule, "Accept"));
        assertEquals("ACCEPTED", backend.meetingInvitations.status(invitationId));
        // Accepting keeps the meeting in My Schedule; only its invitation state is dropped.
        assertTrue(shows(schedule, "Coffee with Bob"));
    }

    @Test
    public void aMeetingSavedByItsOrganizerReachesTheInviteeWithItsDetails() throws Exception {
        backend.start();
        AppRunner.useBackend(backend);
        installGuide(today, today);
        // Both attendees belong to product "conf", which the meeting carries below. The names the
        // details screen is expected to show exist only in these records.
        backend.networking.addAttendee("conf", "{\"id\":5,\"firstName\":\"Ada\",\"lastName\":\"Lovelace\"}");
        backend.networking.addAttendee("conf", "{\"id\":9,\"firstName\":\"Bob\",\"lastName\":\"Bell\"}");
        // One database serves both phones, which is why the tables are wiped before the invitee's
        // part.
        ScheduleDaoSession db = SchedulePersistence.getSession(RuntimeEnvironment.getApplication());
        // Bob's phone: his meeting with Ada as guest, synced.
        GlobalsUtil.CURRENT_USER = new User(9, "Bob", "Bell", "bob@example.com", null);
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(9));
        AdHocScheduleItem meeting = new AdHocScheduleItem();
        meeting.setClientId("bob-phone-1");
        meeting.setUserId(9);
        meeting.setGuideId(ScheduleTesting.GUIDE_ID);
        // The product identifier matches the attendees added above.
        meeting.setProductIdentifier("conf");
        meeting.setTitle("Coffee with Bob");
        meeting.setStartTime(today.toLocalDateTime(new LocalTime(15, 0)).toDateTime(DateTimeZone.UTC).toDate());
        meeting.setEdited(true);
        db.getAdHocScheduleItemDao().insert(meeting);
        // meeting.getId() is read after insert, which fills in the new row's key. The guest list
        // becomes exactly user 5.
        AdHocScheduleItemUtil.setNewGuestsAndClearOldGuests(RuntimeEnvironment.getApplication(), meeting.getId(), new long[]{5});
        AdHocScheduleUtil.syncUpDown(RuntimeEnvironment.getApplication());
        // Requires one item on the backend and no live thread named SYNC_THREAD_NAME, so the
        // upload has finished before the local rows are deleted next.
        waitFor(() -> backend.adHocSchedule.items().size() == 1 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> AdHocScheduleUtil.SYNC_THREAD_NAME.equals(t.getName())));

        // Ada's phone, signed in the documented way, has nothing of it yet.
        db.getAdHocScheduleItemDao().deleteAll();
        // The items, their guests and the invitations are all cleared, so whatever the invitee
        // sees must come down from the backend.
        db.getAdHocScheduleItemGuestDao().deleteAll();
        db.getMeetingInvitationDao().deleteAll();
        GlobalsUtil.CURRENT_USER = new User(5, "Ada", "Lovelace", "ada@example.com", null);
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(5));
        // Opened as user 5 with empty tables, the list must show the meeting with its invitation
        // label.
        ScheduleActivity.start(ScheduleTesting.host(), true);
        Activity schedule = startNext();
        waitFor(() -> shows(schedule, "Coffee with Bob"));
        assertTrue(shows(schedule, "Meeting invitation"));

        // Its details on first open: the organizer, the guests and the invitee's answer.
        row(schedule, today, "Coffee with Bob").findViewById(R.id.schedule_item_row).performClick();
        // startNext returns the screen that the row click started.
        Activity details = startNext();
        waitFor(() -> shows(details, "Bob Bell"));
        assertTrue(shows(details, "Ada Lovelace"));
        // The organizer field holds the organizer's full name as given in the attendee record for
        // id 9.
        assertEquals("Bob Bell", ((TextView) details.findViewById(R.id.organizerText)).getText().toString());
        // Invitee actions show and owner actions are hidden, because user 5 is not the meeting's
        // owner.
        assertEquals(View.VISIBLE, details.findViewById(R.id.isInviteeActions).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.isOwnerActions).getVisibility());

        // Bob takes Ada off the guests and his phone syncs it: her My Schedule no longer lists the meeting.
        GlobalsUtil.CURRENT_USER = new User(9, "Bob", "Bell", "bob@example.com", null);
        // The organizer's identity is restored on the same database before his edit is made.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(9));
        // unique() expects exactly one item: the one that the invitee's download stored.
        AdHocScheduleItem synced = db.getAdHocScheduleItemDao().queryBuilder().unique();
        synced.setEdited(true);
        db.getAdHocScheduleItemDao().update(synced);
        // An empty array clears every guest, including user 5.
        AdHocScheduleItemUtil.setNewGuestsAndClearOldGuests(RuntimeEnvironment.getApplication(), synced.getId(), new long[0]);
        AdHocScheduleUtil.syncUpDown(RuntimeEnvironment.getApplication());
        // Requires the backend's first item to have an empty guests array and the sync thread to
        // be gone before the invitee signs back in.
        waitFor(() -> backend.adHocSchedule.items().get(0).getAsJsonArray("guests").size() == 0 && Thread.getAllStackTraces().keySet()
                .stream().noneMatch(t -> AdHocScheduleUtil.SYNC_THREAD_NAME.equals(t.getName())));
        GlobalsUtil.CURRENT_USER = new User(5, "Ada", "Lovelace", "ada@example.com", null);
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(5));
        ScheduleActivity.start(ScheduleTesting.host(), true);
        Activity later = startNext();
        // After the guest removal syncs, the invitee's My Schedule shows only its empty-day text.
        waitFor(() -> shows(later, "No sessions on this day"));
    }
}
