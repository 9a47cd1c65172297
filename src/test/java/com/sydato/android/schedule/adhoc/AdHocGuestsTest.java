/*
 * Tests the guest step of creating an ad-hoc meeting against a stub backend. Each test starts the
 * backend, opens a guide, registers attendees 42, 7 and 8, and opens the meeting form. The tests
 * sign in and tap the form's add-guests control. They run the picker activity from the intent the
 * form started, then hand the picker's result back to the form as the reply to that request.
 * Chosen guest ids travel as a long array under GUESTS and end up in the stored meeting.
 */
package com.sydato.android.schedule.adhoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.sydato.android.R;
import com.sydato.android.registration.SignUpForkActivity;
import com.sydato.android.schedule.adhoc.activity.AdHocGuestSelectActivity;
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity;
import com.sydato.android.schedule.adhoc.view.AdHocGuestView;
import com.sydato.models.User;
import com.sydato.persistence.AdHocScheduleItemGuest;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdHocGuestsTest {

    /**
     * A new backend for each test, since JUnit builds a new instance of the class for each test
     * method.
     */
    private final BackendServer backend = new BackendServer();
    private CreateAdHocEventActivity form;

    @Before
    public void setUp() throws Exception {
        MeetingFixture.start(backend);
        Guide guide = MeetingFixture.openGuide();
        MeetingFixture.addAttendee(backend, 42, "Ada", "Lovelace");
        MeetingFixture.addAttendee(backend, 7, "Grace", "Hopper");
        MeetingFixture.addAttendee(backend, 8, "Alan", "Turing");
        form = MeetingFixture.openForm(guide);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the stub backend that setUp started.
        MeetingFixture.stop(backend);
    }

    /**
     * Returns the for-result start the tap caused, or null if it started nothing.
     */
    private ShadowActivity.IntentForResult tapAddGuests() {
        form.findViewById(R.id.selectGuests).performClick();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    private static AdHocGuestSelectActivity openPicker(Intent intent) throws InterruptedException {
        AdHocGuestSelectActivity picker = Robolectric.buildActivity(AdHocGuestSelectActivity.class, intent).setup().get();
        // The overlay hides once the attendee list has loaded, so the rows exist before the test
        // looks for them.
        MeetingFixture.idleUntil(() -> picker.findViewById(R.id.loadingOverlay).getVisibility() != View.VISIBLE);
        return picker;
    }

    @Test
    public void aSignedOutUserSignsInBeforeThePickerOpens() {
        // The user is still signed out here, so the tap asks for sign-in first, under the auth
        // request code.
        ShadowActivity.IntentForResult signIn = tapAddGuests();
        assertEquals(SignUpForkActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(AdHocGuestView.REQUEST_CODE_AUTH_USER, signIn.requestCode);

        MeetingFixture.signIn(backend, new User(42, "Ada", "Lovelace", "ada@example.com", null));
        // Answering the sign-in request with RESULT_OK makes the form go on to start the picker,
        // under the guests request code.
        shadowOf(form).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(AdHocGuestSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(AdHocGuestView.REQUEST_CODE_GUESTS, pick.requestCode);
    }

    @Test
    public void guestsPickedFromTheSearchedAttendeesAreShownAndSaved() throws Exception {
        MeetingFixture.signIn(backend, new User(42, "Ada", "Lovelace", "ada@example.com", null));
        ShadowActivity.IntentForResult pick = tapAddGuests();
        AdHocGuestSelectActivity picker = openPicker(pick.intent);
        // Attendee 42, the signed-in user, is left out of the guests to pick.
        assertTrue(MeetingFixture.shows(picker, "Alan Turing"));
        assertFalse(MeetingFixture.shows(picker, "Ada Lovelace"));

        MeetingFixture.tapToolbarItem(picker, R.id.search);
        // The query matches only attendee 7, so attendee 8 drops out of the list.
        MeetingFixture.type(picker, R.id.searchEditText, "gra");
        assertFalse(MeetingFixture.shows(picker, "Alan Turing"));
        MeetingFixture.row(picker, "Grace Hopper").findViewById(R.id.add).performClick();
        MeetingFixture.tapToolbarItem(picker, R.id.done);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Only id 7 was added, so the result holds just that id.
        assertArrayEquals(new long[]{7}, result.getLongArrayExtra(AdHocGuestSelectActivity.GUESTS));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // Runs 200 ms of main-thread time so the work the form posts on receiving the result can
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(MeetingFixture.shows(form, "Grace Hopper"));
        // The label for adding more guests shows alongside the picked guest.
        assertTrue(MeetingFixture.shows(form, form.getString(R.string.ADD_ADDITIONAL_GUESTS)));

        MeetingFixture.type(form, R.id.adHocEventTitle, "Review");
        // Typing a title and saving stores the meeting, and its first guest is the one picked.
        MeetingFixture.tapToolbarItem(form, R.id.done);
        AdHocScheduleItemGuest guest = MeetingFixture.storedMeetings().get(0).getGuestList().get(0);
        assertEquals(7, guest.getGuestId());
    }

    @Test
    public void thePickerTakesNoMoreThanFifteenGuests() throws Exception {
        MeetingFixture.signIn(backend, new User(42, "Ada", "Lovelace", "ada@example.com", null));
        // Ids 100 to 114, none of them a registered attendee, fill the picker to fifteen from the
        // start.
        long[] fifteen = new long[15];
        for (int i = 0; i < 15; i++) {
            fifteen[i] = 100 + i;
        }
        AdHocGuestSelectActivity picker = openPicker(
                AdHocGuestSelectActivity.Companion.makeIntent(form, 7, fifteen));

        // A sixteenth guest is refused: the limit message shows and the result still holds fifteen
        // ids.
        MeetingFixture.row(picker, "Alan Turing").findViewById(R.id.add).performClick();

        assertTrue(MeetingFixture.shows(picker, picker.getString(R.string.ADHOC_GUEST_LIMIT)));
        MeetingFixture.tapToolbarItem(picker, R.id.done);
        assertEquals(15, shadowOf(picker).getResultIntent().getLongArrayExtra(AdHocGuestSelectActivity.GUESTS).length);
    }
}
