/*
 * Covers ScheduleActivity's day lists, My Schedule, registration, search, track filter and meeting
 * creation. Each test installs a guide with installGuide, using a date range and sessions built by
 * session(id, title, day, start, end, track, extra JSON). It starts the screen through
 * ScheduleActivity.start with either a track filter or a flag (true gives My Schedule), takes the
 * new activity from startNext and reads the visible text with shows. Rows inserted after the
 * screen opens are made visible by posting ScheduleFragment.Refresh. Tests that talk to the
 * backend start a BackendServer, sign in user 5 and stop it in finally; @After closes the screens.
 */
package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.dayList;
import static com.sydato.android.schedule.ScheduleTesting.installGuide;
import static com.sydato.android.schedule.ScheduleTesting.row;
import static com.sydato.android.schedule.ScheduleTesting.session;
import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static com.sydato.android.schedule.ScheduleTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.android.schedule.details.EventDetailsActivity;
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter;
import com.sydato.android.schedule.fragment.ScheduleFragment;
import com.sydato.android.schedule.util.ScheduleUtil;
import com.sydato.android.AppRunner;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.stubs.BackendServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.SchedulePersistence;
import com.sydato.persistence.guide.GuideEvent;
import com.sydato.persistence.guide.GuideTrack;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.ui.component.filter.GuideTrackFilterItem;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import android.view.MenuItem;
import android.view.View;
import com.sydato.android.schedule.picker.ui.day.ScheduleTabView;
import android.widget.TextView;


@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    /**
     * Fixed for each test instance, so every date in one test agrees.
     */
    private final LocalDate today = LocalDate.now();

    @org.junit.After
    public void closeScreens() {
        ScheduleTesting.closeScreens();
    }

    @Test
    public void trackScheduleShowsTheDaysSessionsOfThatTrack() throws Exception {
        // The guide runs from today to two days later. Keynote is on track 1 and Pitch contest on
        // track 2; the empty last argument adds no extra JSON.
        installGuide(today, today.plusDays(2),
                session(1, "Keynote", today, "09:00", "10:00", "1", ""),
                session(2, "Pitch contest", today, "11:00", "12:00", "2", ""));

        // Filtering on track 1 must keep Keynote and drop Pitch contest.
        ScheduleActivity.start(ScheduleTesting.host(), new GuideTrackFilterItem(new GuideTrack(1L, "Design", "#FF0000")));
        Activity activity = startNext();

        waitFor(() -> shows(activity, "Keynote"));
        assertFalse(shows(activity, "Pitch contest"));
        // The row is also expected to show the location text "Hall A".
        assertTrue(shows(activity, "Hall A"));
        // The screen title becomes the track's name.
        assertEquals("Design", activity.getTitle().toString());
    }

    @Test
    public void dayListShowsTheSessionsInTimeOrderAndReloads() throws Exception {
        // Sessions are given in reverse time order, 12:00 before 09:00, so the adapter order
        // checks the sorting and not the insert order.
        Guide guide = installGuide(today, today,
                session(1, "Lunch", today, "12:00", "13:00", "", ""),
                session(2, "Keynote", today, "09:00", "10:00", "", ""));
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity activity = startNext();
        waitFor(() -> shows(activity, "Lunch"));

        ScheduleAdapter adapter = (ScheduleAdapter) dayList(activity, today).getAdapter();
        // Row 0 is the 09:00 session and row 1 the 12:00 one.
        assertEquals("Keynote", adapter.getRowData().get(0).getEventTitleString());
        assertEquals("Lunch", adapter.getRowData().get(1).getEventTitleString());

        // Event 3 goes straight into the guide database. Its start string is today's ISO date
        // (yyyy-MM-dd) followed by " 17:00".
        guide.getDatabase(activity).getSession().getGuideEventDao()
                .insert(new GuideEvent(3L, "Closing", null, today + " 17:00", null, false, true, null, null, false, null, null, false, null));
        // Without this refresh the open list is not expected to show the new row.
        new ScheduleFragment.Refresh().post();
        waitFor(() -> shows(activity, "Closing"));
    }

    @Test
    public void addingAndRemovingSessionsChangesMySchedule() throws Exception {
        // The extra JSON is appended to the session record, which is why it starts with a comma:
        // Workshop needs registration, and Lab needs registration with a wait list.
        Guide guide = installGuide(today, today,
                session(1, "Keynote", today, "09:00", "10:00", "", ""),
                session(2, "Workshop", today, "11:00", "12:00", "", ",\"REGISTRATION_REQUIRED\":1"),
                session(3, "Lab", today, "13:00", "14:00", "", ",\"REGISTRATION_REQUIRED\":1,\"WAITLIST\":1"));
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // Workshop has one place; Lab has none, so adding it must end on the wait list.
        backend.adHocSchedule.setCapacity(ScheduleTesting.GUIDE_ID, 2, 1);
        backend.adHocSchedule.setCapacity(ScheduleTesting.GUIDE_ID, 3, 0);
        // The signed-in id 5 matches the current user and the registrations checked below.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(5));
        GlobalsUtil.CURRENT_USER = new User(5, "Ada", "L", "ada@example.com", null);
        try {
            ScheduleActivity.start(ScheduleTesting.host(), false);
            Activity schedule = startNext();
            waitFor(() -> shows(schedule, "Workshop"));

            // Tapping each row's alert image adds all three sessions in turn.
            row(schedule, today, "Keynote").findViewById(R.id.myAlertImage).performClick();
            row(schedule, today, "Workshop").findViewById(R.id.myAlertImage).performClick();
            row(schedule, today, "Lab").findViewById(R.id.myAlertImage).performClick();
            // The backend registers the user for the one place and puts them on the full session's wait list.
            waitFor(() -> ScheduleUtil.isOnWaitlist(schedule, ScheduleTesting.GUIDE_ID, 3) && ScheduleUtil.isRegistered(schedule, ScheduleTesting.GUIDE_ID, 2));
            assertEquals("REGISTERED", backend.adHocSchedule.registrationOf(ScheduleTesting.GUIDE_ID, 2, 5));
            assertEquals("WAITLISTED", backend.adHocSchedule.registrationOf(ScheduleTesting.GUIDE_ID, 3, 5));
            // The local spots count for Workshop drops from its capacity of 1 to 0 after the
            // registration.
            assertEquals(Integer.valueOf(0), guide.getDatabase(schedule).getSession().getGuideEventDao().load(2L).getSpotsRemaining());
            // Removing a registered session asks first.
            row(schedule, today, "Workshop").findViewById(R.id.myAlertImage).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Only once the removal is confirmed and the session is gone from My Schedule is the
            // backend expected to report NONE.
            waitFor(() -> !ScheduleUtil.isAddedToMySchedule(schedule, ScheduleTesting.GUIDE_ID, 2));
            assertEquals("NONE", backend.adHocSchedule.registrationOf(ScheduleTesting.GUIDE_ID, 2, 5));

            // My Schedule keeps Keynote but no longer lists the removed Workshop.
            ScheduleActivity.start(ScheduleTesting.host(), true);
            Activity mySchedule = startNext();
            waitFor(() -> shows(mySchedule, "Keynote"));
            assertFalse(shows(mySchedule, "Workshop"));
        } finally {
            BaseSessionState.getInstance().setData(null);
            backend.stop();
        }
    }

    @Test
    public void myScheduleMenuItemShowsTheSessionsAddedInThatGuideOnly() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        try {
            // Guide 8 also has a session with id 1. The later check shows that My Schedule entries
            // are kept per guide and not by session id alone.
            Guide other = installGuide(8, null, today, today, session(1, "Opening", today, "08:00", "09:00", "", ""));
            // Guide 7 is installed last, with a menu link to its schedule filtered on attendance.
            installGuide(ScheduleTesting.GUIDE_ID, "gb://guide/7/schedule?isAttending=true", today, today,
                    session(1, "Keynote", today, "09:00", "10:00", "", ""),
                    session(2, "Lunch", today, "12:00", "13:00", "", ""));
            ScheduleActivity.start(ScheduleTesting.host(), false);
            Activity schedule = startNext();
            waitFor(() -> shows(schedule, "Keynote"));
            // Only Keynote is added, so the attending-only view must omit Lunch.
            row(schedule, today, "Keynote").findViewById(R.id.myAlertImage).performClick();

            // The container for guide 7 opens the menu's schedule link.
            org.robolectric.android.controller.ActivityController<ContainerActivity> container = Robolectric.buildActivity(ContainerActivity.class,
                    ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) ScheduleTesting.GUIDE_ID)).setup();
            Activity guide = container.get();
            waitFor(() -> shows(guide, "Keynote"));
            assertFalse(shows(guide, "Lunch"));
            // The container is taken through its lifecycle to the end so it does not stay open.
            container.pause().stop().destroy();

            // Session 1 of another guide is not in My Schedule.
            GlobalsUtil.GUIDE = other;
            // Both globals move to guide 8, so My Schedule reads that guide; its session 1 was
            // never added there.
            GlobalsUtil.GUIDE_ID = other.getGuideId();
            ScheduleActivity.start(ScheduleTesting.host(), true);
            Activity otherSchedule = startNext();
            // The empty-day text confirms that guide 8 has nothing in My Schedule.
            waitFor(() -> shows(otherSchedule, "No sessions on this day"));
            assertFalse(shows(otherSchedule, "Opening"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void tappingARowOpensTheSessionsDetails() throws Exception {
        installGuide(today, today, session(1, "Keynote", today, "09:00", "10:00", "", ""));
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity schedule = startNext();
        waitFor(() -> shows(schedule, "Keynote"));

        // The tap goes to the row view itself, not to its alert image.
        row(schedule, today, "Keynote").findViewById(R.id.schedule_item_row).performClick();
        Activity details = startNext();

        // The details screen shows a heading built from the session title.
        assertTrue(details instanceof EventDetailsActivity);
        assertTrue(shows(details, "About Keynote"));
    }

    @Test
    public void trackFilterAndSearchNarrowTheDayListMeetingsIncluded() throws Exception {
        installGuide(today, today,
                session(1, "Keynote", today, "09:00", "10:00", "1", ""),
                session(2, "Pitch contest", today, "11:00", "12:00", "2", ""));
        // A meeting with no track whose description, not its title, contains "recap".
        AdHocScheduleItem meeting = new AdHocScheduleItem();
        meeting.setGuideId(ScheduleTesting.GUIDE_ID);
        meeting.setTitle("Coffee");
        meeting.setDescription("Keynote recap");
        // Start is today's midnight at UTC plus 14 hours, which is 14:00 UTC.
        meeting.setStartTime(today.toDateTimeAtStartOfDay(org.joda.time.DateTimeZone.UTC).plusHours(14).toDate());
        // Stored in the schedule database for the host, not in the guide's database, yet it is
        // expected in the day list.
        SchedulePersistence.getSession(ScheduleTesting.host()).getAdHocScheduleItemDao().insert(meeting);
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity schedule = startNext();
        waitFor(() -> shows(schedule, "Coffee"));
        Toolbar toolbar = schedule.findViewById(R.id.toolbar);

        // The search item's id is no_action. The query "recap" matches only the meeting's
        // description, so Keynote drops out while the meeting stays.
        MenuItem search = toolbar.getMenu().findItem(R.id.no_action);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("recap", false);
        waitFor(() -> !shows(schedule, "Keynote"));
        assertTrue(shows(schedule, "Coffee"));
        // Collapsing the search restores the full list.
        search.collapseActionView();
        waitFor(() -> shows(schedule, "Keynote"));

        toolbar.getMenu().findItem(R.id.track_filter).getActionView().performClick();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.recyclerView);
        // Called before the sheet's children are read by the loop.
        ScheduleTesting.idle();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            // The row named Business is selected. Since Pitch contest (track 2) stays and Keynote
            // (track 1) goes, Business stands for track 2.
            if ("Business".contentEquals(((TextView) sheet.getChildAt(i).findViewById(com.sydato.ui.R.id.filterName)).getText())) {
                sheet.getChildAt(i).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.applyFilters).performClick();
        waitFor(() -> !shows(schedule, "Keynote"));
        assertTrue(shows(schedule, "Pitch contest"));
        // The trackless meeting is hidden once a track filter applies.
        assertFalse(shows(schedule, "Coffee"));
    }

    @Test
    public void aNewMeetingFromTheScheduleShowsOnItsDay() throws Exception {
        // It opens on the Keynote's day; a new meeting goes on the first day.
        installGuide(today.plusDays(1), today.plusDays(3), session(1, "Keynote", today.plusDays(2), "09:00", "10:00", "", ""));
        // Guide days are tomorrow to three days ahead; Keynote sits on the middle day.
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity schedule = startNext();
        waitFor(() -> shows(schedule, "Keynote"));

        ((Toolbar) schedule.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.newMeeting, 0);
        // The request is captured because its intent is needed to hand the form's result back.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(schedule).getNextStartedActivityForResult();
        // The form screen is built from the intent that the schedule asked for.
        Activity form = Robolectric.buildActivity(com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity.class, request.intent).setup().get();
        ((TextView) form.findViewById(R.id.adHocEventTitle)).setText("Coffee with Grace");
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.done, 0);
        // Robolectric does not return the result by itself, so it is passed back as RESULT_OK with
        // the form's result intent.
        org.robolectric.Shadows.shadowOf(schedule).receiveResult(request.intent, Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(form).getResultIntent());

        // The created date comes from the form's result extra and is parsed as an ISO LocalDate.
        LocalDate day = LocalDate.parse(org.robolectric.Shadows.shadowOf(form).getResultIntent()
                .getStringExtra(com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity.KEY_CREATED_DATE));
        waitFor(() -> shows(schedule, "Coffee with Grace"));
        // The lookup searches that day's list; its result is not used.
        row(schedule, day, "Coffee with Grace");
        // The picker highlights the shown day alone.
        com.google.android.material.tabs.TabLayout tabs = schedule.findViewById(R.id.dayTabbedView);
        // Each tab must be selected exactly when its date equals the meeting's day; the message
        // names the tab's date.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ScheduleTabView tab = (ScheduleTabView) tabs.getTabAt(i).getCustomView();
            assertEquals(String.valueOf(tab.getDate()), day.equals(tab.getDate()), tab.getTabSelected());
        }
        // A theme given to the screen later colours the picker's drag handle too.
        com.sydato.ui.theme.AppTheme before = com.sydato.ui.theme.ThemeManager.THEME;
        ((com.sydato.module_common.activity.GuideActivity) schedule).applyTheme(new com.sydato.ui.theme.AppTheme(
                java.util.Collections.singletonMap(com.sydato.models.ThemeColor.PICKER_BGD, 0xFF336699)));
        // ThemeManager.THEME is set back to its saved value, so the global theme is unchanged for
        // other tests.
        com.sydato.ui.theme.ThemeManager.setCurrentTheme(before);
        // The expected tint is the picker background 0xFF336699 adjusted by percentTo255Scale(10),
        // which is 10 percent on the 0–255 scale.
        assertEquals(com.sydato.ui.util.ColorUtil.lightenOrDarkenColorByAmount(0xFF336699, com.sydato.ui.util.ColorUtil.percentTo255Scale(10)),
                schedule.findViewById(R.id.dragHandle).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void aReloadedDayListFindsNowInItsNewRowsAndHidesAnEarlierEmptyState() throws Exception {
        // Keynote runs from 00:00 to 00:01 today, so it is already over when the test runs.
        // Workshop is on the third day.
        Guide guide = installGuide(today, today.plusDays(2),
                session(1, "Keynote", today, "00:00", "00:01", "", ""),
                session(2, "Workshop", today.plusDays(2), "09:00", "10:00", "", ""));
        ScheduleActivity.start(ScheduleTesting.host(), false);
        Activity schedule = startNext();
        waitFor(() -> shows(schedule, "Keynote"));
        // The adapter is taken before the reload, so this same object must update its now position
        // after the refresh.
        ScheduleAdapter adapter = (ScheduleAdapter) dayList(schedule, today).getAdapter();

        com.sydato.persistence.guide.GuideEventDao events = guide.getDatabase(schedule).getSession().getGuideEventDao();
        // Hackathon starts at 00:30 today and ends at 10:00 tomorrow, so it is under way now.
        events.insert(new GuideEvent(3L, "Hackathon", null, today + " 00:30", today.plusDays(1) + " 10:00", false, true, null, null, false, null, null, false, null));
        new ScheduleFragment.Refresh().post();
        waitFor(() -> shows(schedule, "Hackathon"));
        // The Keynote is over; the Hackathon runs till tomorrow.
        assertEquals(1, adapter.getNowPosition());

        // A search leaves the third day's list empty when it first loads; a matching session then fills it.
        MenuItem search = ((Toolbar) schedule.findViewById(R.id.toolbar)).getMenu().findItem(R.id.no_action);
        // The query "Keynote" excludes the third day's Workshop, and pager index 2 is that third
        // day.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Keynote", false);
        ((androidx.viewpager.widget.ViewPager) schedule.findViewById(R.id.schedulePager)).setCurrentItem(2);
        ScheduleTesting.idle();
        // The empty view is found in the list's parent under the id emptyScroll.
        View empty = ((View) dayList(schedule, today.plusDays(2)).getParent()).findViewById(R.id.emptyScroll);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The new session matches the query and falls on the third day at 17:00.
        events.insert(new GuideEvent(4L, "Keynote encore", null, today.plusDays(2) + " 17:00", null, false, true, null, null, false, null, null, false, null));
        new ScheduleFragment.Refresh().post();
        waitFor(() -> shows(schedule, "Keynote encore"));
        // Once rows load, the earlier empty view must be hidden.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void registrationsAreReadFromTheBackendWhenTheScheduleOpens() throws Exception {
        installGuide(today, today,
                session(2, "Workshop", today, "11:00", "12:00", "", ",\"REGISTRATION_REQUIRED\":1"),
                session(3, "Lab", today, "13:00", "14:00", "", ",\"REGISTRATION_REQUIRED\":1,\"WAITLIST\":1"));
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        int guideId = ScheduleTesting.GUIDE_ID;
        // Each session has one place.
        backend.adHocSchedule.setCapacity(guideId, 2, 1);
        backend.adHocSchedule.setCapacity(guideId, 3, 1);
        // Another user's phone took both places.
        backend.adHocSchedule.register(guideId, 2, 9, true);
        backend.adHocSchedule.register(guideId, 3, 9, true);
        // User 5 is the one who sees both sessions full.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(5));
        GlobalsUtil.CURRENT_USER = new User(5, "Ada", "L", "ada@example.com", null);
        try {
            ScheduleActivity.start(ScheduleTesting.host(), false);
            Activity schedule = startNext();
            // The full session without a wait list offers no place; the user waits for the other.
            waitFor(() -> shows(schedule, "Workshop") && row(schedule, today, "Workshop").findViewById(R.id.myAlertImage).getVisibility() == View.GONE);
            // Lab has a wait list, so user 5 can still join it.
            row(schedule, today, "Lab").findViewById(R.id.myAlertImage).performClick();
            waitFor(() -> ScheduleUtil.isOnWaitlist(schedule, guideId, 3));

            // The other user leaves both: one place shows free, and the user has moved up from the wait list.
            backend.adHocSchedule.register(guideId, 2, 9, false);
            // With user 9 gone, Workshop has a free place and Lab's place can pass to the waiting
            // user 5.
            backend.adHocSchedule.register(guideId, 3, 9, false);
            // Reopening the screen is what must read the changed registrations from the backend.
            ScheduleActivity.start(ScheduleTesting.host(), false);
            Activity again = startNext();
            // Three conditions must hold: Workshop's add control is visible again and user 5 is
            // registered for Lab.
            waitFor(() -> shows(again, "Workshop") && row(again, today, "Workshop").findViewById(R.id.myAlertImage).getVisibility() == View.VISIBLE
                    && ScheduleUtil.isRegistered(again, guideId, 3));
            // Moving up also removes user 5 from Lab's wait list.
            assertFalse(ScheduleUtil.isOnWaitlist(again, guideId, 3));
        } finally {
            // The session is cleared and the stub is stopped even when an assertion fails.
            BaseSessionState.getInstance().setData(null);
            backend.stop();
        }
    }
}
