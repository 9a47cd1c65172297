/*
 * Checks that roles granted in one guide act only inside that guide. setUp installs two guides,
 * grants user 30 two roles on the demo guide only, and signs that user in. tearDown signs out
 * before stopping the backend, so later tests start signed out. The test opens the other guide
 * first and expects neither the role notice nor the invite row. It then opens the demo guide,
 * expects the notice, dismisses it, checks that the notice does not come back on resume, and
 * confirms that the invite row opens the admin invite screen for that guide.
 */
package com.sydato.android.app.activity.guide.container;

import static com.sydato.android.app.activity.guide.container.ContainerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.admin.guideinvite.activity.AdminGuideInviteActivity;
import com.sydato.android.session_verification.AttendanceManagerRoleGrantedActivity;
import com.sydato.android.util.AppStateUtil;
import com.sydato.models.User;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.GuideBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuidePermissionsTest {

    /**
     * The user who holds both roles, only on the demo guide.
     */
    private static final int USER = 30;
    /**
     * Installed locally with no roles granted in it. This is the guide where role-driven UI must
     * stay absent.
     */
    private static final int OTHER_GUIDE_ID = 2;

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // Cleared so that a snackbar left by an earlier test's screen cannot affect this one.
        ContainerActivity.snackbar = null;
        app = RuntimeEnvironment.getApplication();
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        // Installed from a built document rather than one published on the backend.
        GuideSet.get().install(GuideBackend.demoGuide(OTHER_GUIDE_ID, 1, "Other Conference"));
        backend.permissions.grant(GuideBackend.DEMO_GUIDE_ID, USER, "MOBILE_ADMIN");
        backend.permissions.grant(GuideBackend.DEMO_GUIDE_ID, USER, "GUIDE_VERIFY_ATTENDEE");
        AppStateUtil.onUserSignedIn(backend.signIn(USER), new User(USER, "Ada", "Lovelace", "ada@example.com", null), app);
    }

    @After
    public void tearDown() throws Exception {
        AppStateUtil.onUserSignedOut(app);
        backend.stop();
    }

    /**
     * setup takes the activity through create, start and resume, and settle lets its work finish.
     * The controller is returned so the test can later pause, resume or destroy the activity.
     */
    private ActivityController<ContainerActivity> open(int guideId) throws InterruptedException {
        ActivityController<ContainerActivity> guide = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(app, (long) guideId)).setup();
        settle();
        return guide;
    }

    /** The screen of this type that the app asked to start since last asked, or null. */
    private Intent started(Class<?> type) {
        Intent found = null;
        // Drains every intent started on the application and keeps the last one whose component
        // class matches. Because the queue is emptied, the next call sees only starts that
        // happened after this one. Example: if the queue holds the notice and then another screen,
        // asking for the notice returns it, and asking again returns null.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            found = type.getName().equals(next.getComponent().getClassName()) ? next : found;
        }
        return found;
    }

    /**
     * Unlike a lookup that throws, this returns null when no row reads "Invite to guide", so its
     * absence can be asserted.
     */
    private static View inviteRow(ContainerActivity activity) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals("Invite to guide")) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theRolesOfOneGuideBringTheNoticeOnceAndTheInviteInThatGuideOnly() throws Exception {
        ActivityController<ContainerActivity> other = open(OTHER_GUIDE_ID);
        assertNull(started(AttendanceManagerRoleGrantedActivity.class));
        assertNull(inviteRow(other.get()));
        // The first guide's activity is torn down before the demo guide is opened.
        other.pause().stop().destroy();

        ActivityController<ContainerActivity> guide = open(GuideBackend.DEMO_GUIDE_ID);
        Intent notice = started(AttendanceManagerRoleGrantedActivity.class);
        assertNotNull(notice);
        // The notice is built from the captured intent and dismissed through its own button.
        Robolectric.buildActivity(AttendanceManagerRoleGrantedActivity.class, notice).setup().get()
                .findViewById(R.id.dismiss).performClick();
        // Pausing and resuming runs the container's resume path again. A null result below shows
        // the notice is not started a second time after dismissal.
        guide.pause().resume();
        settle();
        assertNull(started(AttendanceManagerRoleGrantedActivity.class));

        inviteRow(guide.get()).performClick();
        Intent invite = started(AdminGuideInviteActivity.class);
        // -1 is returned when the extra is missing, so a missing id fails the comparison.
        assertEquals(GuideBackend.DEMO_GUIDE_ID, invite.getIntExtra("guideId", -1));
    }
}
