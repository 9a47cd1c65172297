/*
 * Tests the meeting form's save paths. Creating a meeting stores it locally, returns its day to
 * the caller and syncs it to the backend on a background thread. A blank title disables Done, and
 * an end before the start is refused. Opening the form for an existing meeting loads its fields
 * and saves edits over the same row. setUp starts a backend and installs the guide; tearDown
 * clears the global user and guide.
 */
package com.sydato.android.schedule.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.sydato.android.R;
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity;
import com.sydato.android.schedule.util.ScheduleUtil;
import com.sydato.models.User;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.stubs.BackendServer;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateAdHocEventActivityTest {

    private final BackendServer backend = new BackendServer();
    private Guide guide;

    @Before
    public void setUp() throws Exception {
        MeetingFixture.start(backend);
        guide = MeetingFixture.openGuide();
    }

    @After
    public void tearDown() throws Exception {
        MeetingFixture.stop(backend);
    }

    @Test
    public void doneStoresTheNewMeetingReturnsItsDayAndSyncsIt() throws Exception {
        // The id 42 given here is what the synced item's user field must carry below.
        MeetingFixture.signIn(backend, new User(42, "Ada", "Lovelace", "ada@example.com", null));
        CreateAdHocEventActivity form = MeetingFixture.openForm(guide);

        MeetingFixture.type(form, R.id.adHocEventTitle, "Coffee with Grace");
        // tapToolbarItem returns whether the menu handled the item, so this also checks that Done
        // is enabled and wired.
        assertTrue(MeetingFixture.tapToolbarItem(form, R.id.done));

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List<AdHocScheduleItem> stored = MeetingFixture.storedMeetings();
        assertEquals(1, stored.size());
        AdHocScheduleItem meeting = stored.get(0);
        assertEquals("Coffee with Grace", meeting.getTitle());
        // Joda's LocalDate.toString gives the ISO form yyyy-MM-dd, so the result extra must be the
        // start's local date in exactly that text.
        assertEquals(LocalDateTime.fromDateFields(meeting.getStartTime()).toLocalDate().toString(),
                shadowOf(form).getResultIntent().getStringExtra(CreateAdHocEventActivity.KEY_CREATED_DATE));

        // Saving starts the sync on a named thread; joining it before reading the backend keeps
        // the checks from racing that thread.
        MeetingFixture.awaitSync();
        List<JsonObject> sent = backend.adHocSchedule.items();
        assertEquals(1, sent.size());
        assertEquals("Coffee with Grace", sent.get(0).get("title").getAsString());
        assertEquals(42, sent.get(0).get("user").getAsInt());
        // After sync, the local row's builder id holds the id the backend gave the item.
        assertEquals(sent.get(0).get("id").getAsLong(), (long) MeetingFixture.storedMeetings().get(0).getBuilderId());
    }

    @Test
    public void refusesAnEmptyTitleAndAnEndBeforeTheStart() {
        CreateAdHocEventActivity form = MeetingFixture.openForm(guide);
        // Work queued during setup is run first, so the toolbar menu exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = form.findViewById(R.id.toolbar);
        // A title of only spaces counts as empty and leaves Done disabled, so the title is trimmed
        // before it is checked.
        MeetingFixture.type(form, R.id.adHocEventTitle, "   ");
        assertFalse(toolbar.getMenu().findItem(R.id.done).isEnabled());

        MeetingFixture.type(form, R.id.adHocEventTitle, "Lunch");
        assertTrue(toolbar.getMenu().findItem(R.id.done).isEnabled());
        form.findViewById(R.id.endDate).performClick();
        DatePickerDialog endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month; a date this early ends before the form's default
        // start.
        endDate.updateDate(2000, 0, 1);
        endDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done is enabled by the valid title, so the tap reaches the save check, which refuses the
        // end date.
        MeetingFixture.tapToolbarItem(form, R.id.done);

        assertFalse(form.isFinishing());
        assertTrue(MeetingFixture.storedMeetings().isEmpty());
        assertTrue(MeetingFixture.shows(form, form.getString(R.string.PICK_TIME_AFTER_START_TIME)));
    }

    @Test
    public void editingLoadsTheStoredMeetingAndSavesItBack() {
        AdHocScheduleItem stored = new AdHocScheduleItem();
        stored.setClientId("device-1");
        stored.setGuideId(guide.getGuideId());
        stored.setTitle("Standup");
        stored.setDescription("Daily");
        // Fixed start and end times let the start be compared exactly after only the title is
        // edited.
        stored.setStartTime(new LocalDateTime(2026, 5, 4, 9, 0).toDate());
        stored.setEndTime(new LocalDateTime(2026, 5, 4, 9, 30).toDate());
        stored.setReminderMinutesBefore(10);
        // stored.getId() is read after this insert, both for the edit intent and for the final id
        // check.
        ScheduleUtil.insertAdHocScheduleItem(RuntimeEnvironment.getApplication(), stored);
        // A plain Activity acts as the caller, so the intent that start() sends can be captured
        // and the form built from it.
        Activity schedule = Robolectric.buildActivity(Activity.class).setup().get();

        CreateAdHocEventActivity.start(schedule, guide.getGuideId(), stored.getId());
        CreateAdHocEventActivity form = Robolectric.buildActivity(CreateAdHocEventActivity.class,
                shadowOf(schedule).getNextStartedActivity()).setup().get();

        // Opened with a meeting id, the form's toolbar shows the edit title instead of the create
        // title.
        assertEquals(form.getString(R.string.ADHOC_EDIT_EVENT), ((Toolbar) form.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(MeetingFixture.shows(form, "Standup"));
        // The 10-minute reminder must appear as the same text that ScheduleUtil.getAlarmText
        // makes.
        assertTrue(MeetingFixture.shows(form, ScheduleUtil.getAlarmText(10, form)));
        MeetingFixture.type(form, R.id.adHocEventTitle, "Standup, moved");
        MeetingFixture.tapToolbarItem(form, R.id.done);

        List<AdHocScheduleItem> meetings = MeetingFixture.storedMeetings();
        // One row after saving means the edit updated the meeting in place rather than inserting a
        // copy. The client id, description and start are kept from the loaded meeting.
        assertEquals(1, meetings.size());
        assertEquals(stored.getId(), meetings.get(0).getId());
        assertEquals("Standup, moved", meetings.get(0).getTitle());
        assertEquals("device-1", meetings.get(0).getClientId());
        assertEquals("Daily", meetings.get(0).getDescription());
        assertEquals(stored.getStartTime(), meetings.get(0).getStartTime());
    }
}
