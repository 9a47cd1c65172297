/*
 * Checks that the notice of the attendance manager role is offered once per user and guide.
 * shouldShow is true before the notice appears, and the notice's message names the role.
 * Dismissing it finishes the notice and records it for that user only, and a null user never gets
 * it.
 */
package com.sydato.android.session_verification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.models.User;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendanceManagerRoleGrantedActivityTest {

    @Test
    public void theNoticeShowsOnceForEachUserAndGuide() throws Exception {
        Guide guide = GuideSet.get().install("{\"id\":5,\"productIdentifier\":\"expo\",\"name\":\"Expo\",\"version\":1}");
        User user = new User(12, "Ada", "Lovelace", "ada@example.com", null);
        User other = new User(13, "Alan", "Turing", "alan@example.com", null);
        GlobalsUtil.CURRENT_USER = user;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AttendanceManagerRoleGrantedActivity.shouldShow(host, guide, user));

        AttendanceManagerRoleGrantedActivity.start(host, guide, user);
        Activity notice = CheckIn.startNext();
        String message = notice.<TextView>findViewById(R.id.roleMessage).getText().toString();
        assertTrue(message, message.contains("Attendance Manager role"));
        notice.findViewById(R.id.dismiss).performClick();

        assertTrue(notice.isFinishing());
        assertFalse(AttendanceManagerRoleGrantedActivity.shouldShow(host, guide, user));
        // Another user on the same guide still gets the notice, so the record is kept per user and
        // not just per guide.
        assertTrue(AttendanceManagerRoleGrantedActivity.shouldShow(host, guide, other));
        // A null user is refused outright instead of being treated as a new user.
        assertFalse(AttendanceManagerRoleGrantedActivity.shouldShow(host, guide, null));
    }
}
