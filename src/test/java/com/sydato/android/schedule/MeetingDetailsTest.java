/*
 * Tests a meeting's details screen, its edit form and its guest list. Before each test, four
 * attendees are added to the backend and user 1's token is stored as the session JWT and as the
 * current user. The guide's networking data is then fetched and awaited, and meeting 40, owned by
 * user 2, is stored locally with guests 1, 3 and 4. Tests choose the current user (invitee 1 or
 * owner 2), seed invitations on the server and in the local database, and open
 * EventDetailsActivity with the meeting flag true. They check both the screen text through shows
 * and the stored rows through the DAOs.
 */
package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.installGuide;
import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static com.sydato.android.schedule.ScheduleTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.ViewAllGuestActivity;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleItemUtil;
import com.sydato.android.schedule.details.EventDetailsActivity;
import com.sydato.attendees.AsyncTaskNetworkingDataFetch;
import com.sydato.attendees.publicprofile.PublicProfileActivity;
import com.sydato.models.User;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.MeetingInvitation;
import com.sydato.persistence.ScheduleDaoSession;
import com.sydato.persistence.SchedulePersistence;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import android.widget.TextView;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MeetingDetailsTest {

    /**
     * Application context shared by the DAO session, the data fetch and the details intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendServer backend = new BackendServer();
    private ScheduleDaoSession db;
    private AdHocScheduleItem meeting;

    /** Bob's meeting 40 with guests Ada (the user), Cy and Dee; the guide's attendees fetched. */
    @Before
    public void meetingOfBob() throws Exception {
        backend.start();
        AppRunner.useBackend(backend);
        // Ids 1 to 4 are the numbers the tests use: 1 is the signed-in user, 2 the meeting's
        // owner, and 3 and 4 further guests.
        String[] people = {"{\"id\":1,\"firstName\":\"Ada\",\"lastName\":\"Lovelace\"}", "{\"id\":2,\"firstName\":\"Bob\",\"lastName\":\"Bell\"}",
                "{\"id\":3,\"firstName\":\"Cy\",\"lastName\":\"Chen\"}", "{\"id\":4,\"firstName\":\"Dee\",\"lastName\":\"Dunn\"}"};
        for (String person : people) {
            backend.networking.addAttendee("conf", person);
        }
        backend.networking.signIn("token-ada", 1);
        // Stored with the JWT prefix, for the token the networking backend just signed in for user
        // 1.
        BaseSessionState.getInstance().setData("JWT token-ada");
        GlobalsUtil.CURRENT_USER = new User(1, "Ada", "Lovelace", "ada@example.com", null);
        Guide guide = installGuide(LocalDate.now(), LocalDate.now());
        AtomicBoolean fetched = new AtomicBoolean();
        // Fetches the guide's networking data so that guest names can be shown. The callback only
        // flags completion, and waitFor blocks until it has fired.
        new AsyncTaskNetworkingDataFetch(context, false, guide, result -> fetched.set(true)).execute();
        waitFor(fetched::get);

        db = SchedulePersistence.getSession(context);
        meeting = new AdHocScheduleItem();
        // The owner is user 2, so the current user 1 is an invitee unless a test switches the
        // current user.
        meeting.setUserId(2);
        meeting.setGuideId(ScheduleTesting.GUIDE_ID);
        meeting.setProductIdentifier("conf");
        meeting.setTitle("Coffee with Bob");
        meeting.setStartTime(new Date());
        meeting.setMeetingId(40L);
        // As the form gives every meeting it saves.
        meeting.setClientId("meeting-40");
        // The insert assigns the local id that meeting.getId() returns; the guests and every
        // details intent refer to that id.
        db.getAdHocScheduleItemDao().insert(meeting);
        // Guests 1, 3 and 4; owner 2 is not in the list.
        AdHocScheduleItemUtil.setNewGuestsAndClearOldGuests(context, meeting.getId(), new long[]{1, 3, 4});
    }

    @After
    public void stopBackend() throws Exception {
        ScheduleTesting.closeScreens();
        backend.stop();
    }

    @Test
    public void guestsShowWithTheServersAnswersAndViewAllListsEveryone() throws Exception {
        // The server holds two invitations, user 1's with its default answer and user 3's
        // rejected. Locally only user 1's exists, as pending.
        long ada = backend.meetingInvitations.invite(40, 1);
        backend.meetingInvitations.invite(40, 3, "REJECTED");
        db.getMeetingInvitationDao().insert(new MeetingInvitation(ada, 40L, 1, MeetingInvitation.PENDING));

        Activity details = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(context, ScheduleTesting.GUIDE_ID, meeting.getId(), true)).setup().get();
        // Waits until the screen's refresh has stored the server's second invitation locally and
        // shows guest 3, so the checks below see the merged state.
        waitFor(() -> db.getMeetingInvitationDao().count() == 2 && shows(details, "Cy Chen"));

        assertTrue(shows(details, "Bob Bell"));
        assertTrue(shows(details, "Ada Lovelace"));
        assertTrue(shows(details, "Cy Chen"));
        // Guest 4 has no invitation and is missing from the details screen; only the full list
        // shows every guest.
        assertFalse(shows(details, "Dee Dunn"));
        // Index 1 is the row added from the server after the one inserted above, carrying the
        // server's rejection.
        assertEquals(MeetingInvitation.REJECTED, db.getMeetingInvitationDao().queryBuilder().list().get(1).getStatus());

        details.findViewById(R.id.viewAllGuests).performClick();
        // Builds the activity that the details screen just started.
        Activity all = startNext();
        assertTrue(all instanceof ViewAllGuestActivity);
        waitFor(() -> shows(all, "Dee Dunn"));

        ((androidx.recyclerview.widget.RecyclerView) all.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals(PublicProfileActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteeAcceptsFromTheFooterDialAndItShowsTheAnswer() throws Exception {
        long ada = backend.meetingInvitations.invite(40, 1);
        db.getMeetingInvitationDao().insert(new MeetingInvitation(ada, 40L, 1, MeetingInvitation.PENDING));
        Activity details = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(context, ScheduleTesting.GUIDE_ID, meeting.getId(), true)).setup().get();
        assertEquals("Bob Bell", ((android.widget.TextView) details.findViewById(R.id.organizerText)).getText().toString());
        View overlay = details.findViewById(R.id.dimOverlay);

        details.findViewById(R.id.fab).performClick();
        // The dial opens with an animation; settle advances simulated time so the overlay is shown
        // before the check.
        settle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The accept action is a nested view, so the click goes to its inner FAB.
        details.findViewById(R.id.acceptAction).findViewById(R.id.actionFab).performClick();

        // Waits for the local status to change, then checks that the server recorded the same
        // answer.
        waitFor(() -> MeetingInvitation.ACCEPTED.equals(db.getMeetingInvitationDao().load(ada).getStatus()));
        settle();
        assertEquals(MeetingInvitation.ACCEPTED, backend.meetingInvitations.status(ada));
        assertEquals(View.GONE, overlay.getVisibility());
        FloatingActionButton fab = details.findViewById(R.id.fab);
        // After accepting, the dial closes and the main FAB takes the success color.
        assertEquals(ContextCompat.getColor(context, R.color.success_primary), fab.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void ownerDeletesTheMeetingAfterConfirming() throws Exception {
        // With the owner as current user, the invitee actions are hidden and delete is offered.
        GlobalsUtil.CURRENT_USER = new User(2, "Bob", "Bell", "bob@example.com", null);
        Activity details = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(context, ScheduleTesting.GUIDE_ID, meeting.getId(), true)).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.isInviteeActions).getVisibility());

        details.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScheduleTesting.idle();

        assertTrue(details.isFinishing());
        // Delete marks the stored row as hidden instead of removing it, since load still finds it.
        assertTrue(db.getAdHocScheduleItemDao().load(meeting.getId()).getHidden());
    }

    @Test
    public void ownersEditShowsOnTheDetailsAndTimesAreInTheGuidesZone() throws Exception {
        TimeZone phone = TimeZone.getDefault();
        // The device zone is Tokyo while the meeting is stored at 15:00 to 16:00 UTC. The details
        // must still show 3:00, not the Tokyo hour. The zone is restored in finally, so later
        // tests keep the original one.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            GlobalsUtil.CURRENT_USER = new User(2, "Bob", "Bell", "bob@example.com", null);
            meeting.setStartTime(LocalDate.now().toLocalDateTime(new LocalTime(15, 0)).toDateTime(DateTimeZone.UTC).toDate());
            meeting.setEndTime(LocalDate.now().toLocalDateTime(new LocalTime(16, 0)).toDateTime(DateTimeZone.UTC).toDate());
            db.getAdHocScheduleItemDao().update(meeting);
            Activity details = Robolectric.buildActivity(EventDetailsActivity.class,
                    EventDetailsActivity.getIntent(context, ScheduleTesting.GUIDE_ID, meeting.getId(), true)).setup().get();
            String time = ((TextView) details.findViewById(R.id.sessionTime)).getText().toString();
            assertTrue(time, time.contains("3:00"));

            assertTrue(shows(details, "Cy Chen"));

            details.findViewById(R.id.edit).performClick();
            Activity form = startNext();
            ((TextView) form.findViewById(R.id.adHocEventTitle)).setText("Coffee, moved");
            // Cy is taken off the guests.
            androidx.recyclerview.widget.RecyclerView guests = form.findViewById(R.id.adHocGuestView).findViewById(R.id.recyclerView);
            // The form loads the three guests after it starts; waiting for three rows makes sure
            // the loop below sees guest 3's row.
            waitFor(() -> guests.getChildCount() == 3);
            for (int i = 0; i < guests.getChildCount(); i++) {
                // Rows are matched by displayed name, so only guest 3's remove button is clicked.
                if ("Cy Chen".contentEquals(((TextView) guests.getChildAt(i).findViewById(R.id.name)).getText())) {
                    guests.getChildAt(i).findViewById(R.id.remove).performClick();
                }
            }
            // Lets the removal finish before saving.
            settle();
            ((androidx.appcompat.widget.Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.done, 0);
            // Runs the save and the details screen's refresh that follows it.
            ScheduleTesting.idle();
            assertTrue(shows(details, "Coffee, moved"));
            assertFalse(shows(details, "Cy Chen"));
            // The details now follow the edited guest list.
            assertTrue(shows(details, "Dee Dunn"));

            // The footer acts on the edited meeting.
            details.findViewById(R.id.delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ScheduleTesting.idle();
            // detachAll empties the DAO's entity cache, so load reads the stored row instead of
            // returning the in-memory object the test changed.
            db.getAdHocScheduleItemDao().detachAll();
            AdHocScheduleItem stored = db.getAdHocScheduleItemDao().load(meeting.getId());
            assertTrue(stored.getHidden());
            // The delete acted on the edited meeting, since the stored row keeps the new title.
            assertEquals("Coffee, moved", stored.getTitle());
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void ownersEditSavedAfterARotationKeepsTheMeetingsIds() throws Exception {
        GlobalsUtil.CURRENT_USER = new User(2, "Bob", "Bell", "bob@example.com", null);
        // Gives the meeting an end time one hour after its start before the form opens.
        meeting.setEndTime(new Date(meeting.getStartTime().getTime() + 3600000));
        db.getAdHocScheduleItemDao().update(meeting);
        com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity.start(ScheduleTesting.host(), ScheduleTesting.GUIDE_ID, meeting.getId());
        // recreate() plays a rotation before editing, so the form must restore which meeting it
        // edits.
        Activity form = Robolectric.buildActivity(com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().recreate().get();
        ((TextView) form.findViewById(R.id.adHocEventTitle)).setText("Coffee, moved");
        ((androidx.appcompat.widget.Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.done, 0);
        ScheduleTesting.idle();

        db.getAdHocScheduleItemDao().detachAll();
        AdHocScheduleItem stored = db.getAdHocScheduleItemDao().load(meeting.getId());
        assertEquals("Coffee, moved", stored.getTitle());
        // The client id and the server meeting id set in setup must both survive a save made after
        // the recreation.
        assertEquals("meeting-40", stored.getClientId());
        assertEquals(Long.valueOf(40), stored.getMeetingId());
    }

    /** Lets the dial's animations run to their end. */
    private static void settle() {
        // Two seconds of simulated main-looper time; the test doesn't wait in real time.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
