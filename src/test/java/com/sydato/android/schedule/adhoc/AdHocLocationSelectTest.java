/*
 * Drives the meeting form's location row through the location picker and back under Robolectric. A
 * tap on the row is captured as a started-for-result intent, and the picker is built from that
 * intent. The picker's result is then handed to the form by hand with receiveResult. setUp starts
 * a fresh backend, installs the guide and opens the form; tearDown clears the global guide and
 * user, so tests share only the fixture's statics.
 */
package com.sydato.android.schedule.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.schedule.adhoc.activity.AdHocLocationSelectActivity;
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class AdHocLocationSelectTest {

    /**
     * JUnit builds one instance per test method, so each test gets its own server, and setUp and
     * tearDown always start and stop the same one.
     */
    private final BackendServer backend = new BackendServer();
    private CreateAdHocEventActivity form;

    @Before
    public void setUp() throws Exception {
        MeetingFixture.start(backend);
        Guide guide = MeetingFixture.openGuide();
        form = MeetingFixture.openForm(guide);
    }

    @After
    public void tearDown() throws Exception {
        MeetingFixture.stop(backend);
    }

    /** Opens the picker from the form's location row, as a tap on the row does. */
    private ShadowActivity.IntentForResult tapLocationRow() {
        form.findViewById(R.id.adHocWhereView).performClick();
        // Robolectric records the launch instead of running the picker; the captured intent and
        // request code are what receiveResult must match later.
        return shadowOf(form).getNextStartedActivityForResult();
    }

    private AdHocLocationSelectActivity openPicker(ShadowActivity.IntentForResult pick) {
        // setup() takes the picker through create, start, resume and visible, so its list has
        // laid-out rows for row() and shows() to find.
        return Robolectric.buildActivity(AdHocLocationSelectActivity.class, pick.intent).setup().get();
    }

    @Test
    public void aGuideLocationPickedFromTheFilteredListIsShownAndSaved() {
        ShadowActivity.IntentForResult pick = tapLocationRow();
        assertEquals(AdHocLocationSelectActivity.LOCATION_REQUEST_CODE, pick.requestCode);
        AdHocLocationSelectActivity picker = openPicker(pick);
        assertTrue(MeetingFixture.shows(picker, "Main Hall"));
        assertTrue(MeetingFixture.shows(picker, "Ground floor"));

        MeetingFixture.tapToolbarItem(picker, R.id.search);
        // Lowercase "room" must keep "Room 101", since row() below throws if it is missing, and
        // must drop "Main Hall", so the filter ignores case.
        MeetingFixture.type(picker, R.id.searchEditText, "room");
        assertFalse(MeetingFixture.shows(picker, "Main Hall"));
        MeetingFixture.row(picker, "Room 101").performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The form gets no result on its own here, so the picker's result intent is delivered by
        // hand together with the original request intent, which supplies the request code.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(MeetingFixture.shows(form, "Room 101"));
        // The placeholder must be gone once a location is set; the screen dump is the failure
        // message, so it shows what the row held instead.
        assertFalse(AppRunner.screen(form).toString(), MeetingFixture.shows(form, form.getString(R.string.ADD_LOCATION)));

        MeetingFixture.type(form, R.id.adHocEventTitle, "Demo");
        MeetingFixture.tapToolbarItem(form, R.id.done);
        AdHocScheduleItem stored = MeetingFixture.storedMeetings().get(0);
        assertEquals("Room 101", stored.getLocationName());
        // 2 is the _id of "Room 101" in the guide the fixture installs, so the stored meeting
        // keeps the guide location's id as well as its name.
        assertEquals(Long.valueOf(2), stored.getLocationId());
    }

    @Test
    public void aTermNoLocationMatchesIsOfferedAsACustomLocation() {
        ShadowActivity.IntentForResult pick = tapLocationRow();
        AdHocLocationSelectActivity picker = openPicker(pick);

        MeetingFixture.tapToolbarItem(picker, R.id.search);
        MeetingFixture.type(picker, R.id.searchEditText, "Cafe");
        // The expected text is built by putting the term in place of %s, so this check relies on
        // the string resource using exactly that placeholder.
        assertTrue(MeetingFixture.shows(picker, picker.getString(R.string.NO_SEARCH_RESULTS_FOR).replace("%s", "Cafe")));
        // Tapping the location view returns the typed term as a custom location with no guide id.
        picker.findViewById(R.id.location).performClick();

        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(MeetingFixture.shows(form, "Cafe"));
        form.findViewById(R.id.clear).performClick();
        assertTrue(MeetingFixture.shows(form, form.getString(R.string.ADD_LOCATION)));
    }
}
