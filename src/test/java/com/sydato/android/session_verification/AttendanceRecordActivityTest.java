/*
 * Tests a session's attendance record screen against a backend filled in setUp. It covers the
 * check-in list with its capacity header, deleting a record, and the search panel. It also covers
 * how this screen, and the e-mail check-in screen above it, close once the verify-attendee
 * permission is withdrawn at the backend. The CheckIn helper holds the backend and opens the
 * screens. Tests wait with its waitFor for background loads, and tearDown stops the backend.
 */
package com.sydato.android.session_verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.models.GBPermission;
import com.sydato.permissions.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AttendanceRecordActivityTest {

    private CheckIn checkIn;

    @Before
    public void setUp() throws Exception {
        checkIn = new CheckIn();
        // A capacity of 50 and the 12 check-ins below give the header text "12 of 50 checked in".
        checkIn.backend.sessionAttendance.setCapacity(CheckIn.PRODUCT, CheckIn.SESSION_ID, 50);
        for (int i = 1; i <= 12; i++) {
            checkIn.backend.sessionAttendance.addAttendee(CheckIn.PRODUCT, i, "Guest", "Number" + i, "guest" + i + "@example.com");
            // Each guest checks in 60,000 ms (one minute) after the one before, from the same base
            // time, so the check-in times have a fixed order; the tests expect guest 1 in the
            // first record row.
            checkIn.backend.sessionAttendance.checkIn(CheckIn.PRODUCT, CheckIn.SESSION_ID, i, 1_797_000_000_000L + i * 60_000L);
        }
    }

    @After
    public void tearDown() throws Exception {
        checkIn.backend.stop();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theSessionsRecordsLoadPageByPageWithTheCapacityAndOneCanBeDeleted() throws Exception {
        Activity activity = checkIn.open("attendance-record");
        RecyclerView records = list(activity, R.id.recyclerView);
        // 13 items are the capacity header at position 0 plus 12 records; waiting on the count
        // lets every page arrive.
        CheckIn.waitFor(() -> records.getAdapter().getItemCount() == 13);

        assertEquals("Keynote", activity.<Toolbar>findViewById(R.id.toolbar).getSubtitle().toString());
        // Position 0 is itself a TextView holding the header, unlike record rows, whose texts sit
        // in named child views.
        assertEquals("12 of 50 checked in", ((TextView) records.getChildAt(0)).getText().toString());
        View first = records.getChildAt(1);
        assertEquals("Guest Number1", text(first, R.id.name));

        first.findViewById(R.id.overflow).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // No real popup is shown, so its click listener is called directly with the first menu
        // item, the delete action. The confirm dialog's positive button then sends the delete.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both must change: 12 items (the header plus 11 records) and a header of 11 of 50.
        CheckIn.waitFor(() -> records.getAdapter().getItemCount() == 12
                && "11 of 50 checked in".equals(((TextView) records.getChildAt(0)).getText().toString()));
        // The delete reached the backend, since attendee 1 is no longer checked in there, and
        // guest 2 moves up to the first record row.
        assertFalse(checkIn.backend.sessionAttendance.checkedIn(CheckIn.PRODUCT, CheckIn.SESSION_ID).contains(1));
        assertEquals("Guest Number2", text(records.getChildAt(1), R.id.name));
    }

    @Test
    public void searchShowsTheRecordsThatMatchOnceThreeLettersAreTyped() throws Exception {
        Activity activity = checkIn.open("attendance-record");
        CheckIn.waitFor(() -> list(activity, R.id.recyclerView).getAdapter().getItemCount() == 13);
        // clickMenuItem fires the search action without going through the toolbar's views.
        shadowOf(activity).clickMenuItem(R.id.search);
        View searchView = activity.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, searchView.getVisibility());

        EditText field = searchView.findViewById(R.id.searchEditText);
        field.setText("number1");
        RecyclerView results = list(activity, R.id.searchRecyclerView);
        // "number1" matches guests 1, 10, 11 and 12, ignoring case against "Number", giving 4
        // results; the first result shows guest 1's e-mail as its verification info.
        CheckIn.waitFor(() -> results.getAdapter().getItemCount() == 4);
        assertEquals("guest1@example.com", text(results.getChildAt(0), R.id.verificationInfo));

        field.setText("zzz");
        // A three-letter term with no match empties the list and shows the empty-state text.
        CheckIn.waitFor(() -> results.getAdapter().getItemCount() == 0);
        assertEquals("No results", text(activity.findViewById(R.id.attendanceRecordSearchView), R.id.searchEmptyStateText));

        // A query typed while the last is unanswered replaces it: the spinner stays for the new one.
        View spinner = searchView.findViewById(R.id.searchProgress);
        synchronized (checkIn.backend.sessionAttendance) { // the backend answers no search meanwhile
            field.setText("number1");
            // Advancing the main looper's clock 500 ms after each change runs delayed main-thread
            // work, so both queries are sent while answers are held back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            field.setText("number12");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(300);
            CheckIn.idle();
            assertEquals(View.VISIBLE, spinner.getVisibility());
        }
        // Once the lock is released, only the last query counts: "number12" matches guest 12
        // alone, giving 1 result, and the spinner is hidden.
        CheckIn.waitFor(() -> results.getAdapter().getItemCount() == 1 && spinner.getVisibility() == View.GONE);

        // Back closes the open search panel first and leaves the screen running.
        activity.onBackPressed();
        assertEquals(View.GONE, searchView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withdrawingTheRoleOnTheBackendClosesTheRecordWhenTheUserReturnsToIt() throws Exception {
        ActivityController<? extends Activity> record = checkIn.launch("attendance-record");
        // Waiting until the permission is present means the screen has loaded the role before it
        // is withdrawn, so the later resume sees a change.
        CheckIn.waitFor(() -> PermissionManager.getInstance().hasPermission(CheckIn.PRODUCT, GBPermission.GUIDE_VERIFY_ATTENDEE));
        checkIn.backend.permissions.withdraw(CheckIn.GUIDE_ID, CheckIn.MANAGER, "GUIDE_VERIFY_ATTENDEE");

        // Pause then resume is the user returning to the screen; the withdrawn role then brings up
        // a dialog whose OK finishes the screen.
        record.pause().resume();
        CheckIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog revoked = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        revoked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CheckIn.idle();
        assertTrue(record.get().isFinishing());
    }

    /** Waits for the message that the role is gone (a newer one than {@code before}) and closes it with OK. */
    private static void closeRevokedMessage(Dialog before) throws InterruptedException {
        // getLatestDialog keeps returning the last dialog, even a closed one, so a dialog is
        // accepted only if it differs from before; null lets any showing dialog through.
        CheckIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CheckIn.idle();
    }

    @Test
    public void theRecordPausedUnderTheEmailCheckInClosesWhenTheUserReturnsWithoutTheRole() throws Exception {
        // Attendee 13 is known to the backend but not checked in, so the e-mail check-in has
        // someone to add.
        checkIn.backend.sessionAttendance.addAttendee(CheckIn.PRODUCT, 13, "Late", "Comer", "late@example.com");
        ActivityController<? extends Activity> record = checkIn.launch("attendance-record");
        CheckIn.waitFor(() -> list(record.get(), R.id.recyclerView).getAdapter().getItemCount() == 13);
        record.get().findViewById(R.id.manuallyVerifyUser).performClick();
        record.pause();
        // The e-mail screen is built from the intent the record's button started, read from the
        // application's started activities.
        ActivityController<EmailVerificationActivity> email = Robolectric.buildActivity(EmailVerificationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CheckIn.idle();
        // The role is withdrawn after both screens are up, so neither has yet seen it gone.
        checkIn.backend.permissions.withdraw(CheckIn.GUIDE_ID, CheckIn.MANAGER, "GUIDE_VERIFY_ATTENDEE");

        // The backend refuses the check-in of a user without the role.
        email.get().<EditText>findViewById(R.id.userEmail).setText("late@example.com");
        email.get().findViewById(R.id.addRecordAction).performClick();
        CheckIn.waitFor(() -> AppRunner.screen(email.get()).stream().anyMatch(line ->
                line.endsWith(": " + email.get().getString(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN))));
        // Still 12: the refused request added no check-in for attendee 13.
        assertEquals(12, checkIn.backend.sessionAttendance.checkedIn(CheckIn.PRODUCT, CheckIn.SESSION_ID).size());

        // The e-mail screen hears of it on its return and closes; then the record under it does.
        email.pause().resume();
        closeRevokedMessage(null);
        assertTrue(email.get().isFinishing());
        Dialog emailsMessage = ShadowDialog.getLatestDialog();
        // The e-mail screen is torn down before the record resumes, as happens when it closes over
        // the record.
        email.pause().stop().destroy();
        record.resume();
        // The e-mail screen's dialog is passed in, so only a newer message shown by the record
        // counts.
        closeRevokedMessage(emailsMessage);
        assertTrue(record.get().isFinishing());
    }
}
