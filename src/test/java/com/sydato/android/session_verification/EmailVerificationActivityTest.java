package com.sydato.android.session_verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EmailVerificationActivityTest {

    private CheckIn checkIn;

    @Before
    public void setUp() throws Exception {
        checkIn = new CheckIn();
        // Id 7 is the value expected later in the session's checked-in list.
        checkIn.backend.sessionAttendance.addAttendee(CheckIn.PRODUCT, 7, "Grace", "Hopper", "grace@example.com");
    }

    @After
    public void tearDown() throws Exception {
        checkIn.backend.stop();
    }

    /**
     * Matches any screen line that ends with ": " plus the text, so the text has to be the whole
     * tail after a colon.
     */
    private static boolean shows(Activity activity, String text) {
        return AppRunner.screen(activity).stream().anyMatch(line -> line.endsWith(": " + text));
    }

    @Test
    public void theRecordsManualLinkChecksAnAttendeeInByEmail() throws Exception {
        Activity records = checkIn.open("attendance-record");
        // Clicking only after the records list holds its one row ensures the screen has finished
        // loading.
        CheckIn.waitFor(() -> records.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount() == 1);
        records.findViewById(R.id.manuallyVerifyUser).performClick();
        Activity activity = CheckIn.startNext();
        assertEquals(EmailVerificationActivity.class, activity.getClass());

        EditText email = activity.findViewById(R.id.userEmail);
        // "grace@" is incomplete, so the add action must stay disabled.
        email.setText("grace@");
        assertFalse(activity.findViewById(R.id.addRecordAction).isEnabled());
        email.setText("grace@example.com");
        activity.findViewById(R.id.addRecordAction).performClick();

        CheckIn.waitFor(() -> "Checked in".equals(activity.<TextView>findViewById(R.id.scanCardSubtitle).getText().toString()));
        assertEquals("Grace Hopper", activity.<TextView>findViewById(R.id.scannedUserName).getText().toString());
        // After a successful check-in the email field is emptied for the next attendee.
        assertEquals("", email.getText().toString());
        assertEquals(Collections.singletonList(7), checkIn.backend.sessionAttendance.checkedIn(CheckIn.PRODUCT, CheckIn.SESSION_ID));
    }

    @Test
    public void aMalformedOrUnknownEmailIsRefused() throws Exception {
        Activity activity = checkIn.open("verify-attendance");
        EditText email = activity.findViewById(R.id.userEmail);
        email.setText("grace at example");
        // The keyboard's Done action submits the field in the same way as the button.
        email.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        CheckIn.idle();
        assertTrue(shows(activity, "Please enter a valid email address."));

        email.setText("nobody@example.com");
        activity.findViewById(R.id.addRecordAction).performClick();
        CheckIn.waitFor(() -> shows(activity, "No attendee found with this email."));
        // After the unknown address the button is enabled again for another try, and nobody has
        // been checked in.
        assertTrue(activity.findViewById(R.id.addRecordAction).isEnabled());
        assertTrue(checkIn.backend.sessionAttendance.checkedIn(CheckIn.PRODUCT, CheckIn.SESSION_ID).isEmpty());
    }
}
