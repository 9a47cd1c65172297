package com.sydato.android.app.activity.guide.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.admin.guideinvite.activity.AdminGuideInviteActivity;
import com.sydato.android.schedule.fragment.ScheduleContainerFragment;
import com.sydato.android.session_verification.AttendanceManagerRoleGrantedActivity;
import com.sydato.android.util.AppStateUtil;
import com.sydato.models.User;
import com.sydato.persistence.Space;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.spaces.SpacesManager;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    private static final int USER = 30;
    private static final int OTHER_GUIDE_ID = 2;

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // An update snackbar of an earlier test's screen would take the first back press.
        ContainerActivity.snackbar = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** Runs the main thread until the backend's answers and the posted work are through. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames to drive it). */
    static void slide(DrawerContainerView drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void opensADownloadedGuideOnItsFirstMenuItemInItsSpaceTheme() throws Exception {
        SpacesManager.get().putSpace(new Gson().fromJson(
                "{uid: 'guidebook', name: 'Guidebook', version: 1, theme: {APP_BGD: '#FF123456'}}", Space.class));
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));

        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(
                ContainerActivity.class, ContainerActivity.Companion.makeIntent(app, (long) GuideBackend.DEMO_GUIDE_ID)).setup();
        ContainerActivity activity = controller.get();
        settle();

        DrawerContainerView drawer = activity.findViewById(R.id.folder);
        assertEquals(0xFF123456, ((ColorDrawable) drawer.getBackground()).getColor());
        assertTrue(AppRunner.screen(activity).toString(), AppRunner.screen(activity).contains("TitleView: Schedule"));
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(String.valueOf(content), content instanceof ScheduleContainerFragment);
        assertTrue(backend.received.stream().anyMatch(r -> r.getPath().equals("/api/spaces/guidebook/")));
        assertTrue(backend.received.stream().anyMatch(r -> r.getPath().equals("/api/guides/1/version/")));

        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithAMessageWhenTheGuideIsNotDownloaded() {
        ContainerActivity activity = Robolectric.buildActivity(
                ContainerActivity.class, ContainerActivity.Companion.makeIntent(app, 42L)).create().get();

        assertTrue(activity.isFinishing());
    }

    private ActivityController<ContainerActivity> open(int guideId) throws InterruptedException {
        ActivityController<ContainerActivity> guide = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(app, (long) guideId)).setup();
        settle();
        return guide;
    }

    /** The screen of this type that the app asked to start since last asked, or null. */
    private Intent started(Class<?> type) {
        Intent found = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            found = type.getName().equals(next.getComponent().getClassName()) ? next : found;
        }
        return found;
    }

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
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        GuideSet.get().install(GuideBackend.demoGuide(OTHER_GUIDE_ID, 1, "Other Conference"));
        backend.permissions.grant(GuideBackend.DEMO_GUIDE_ID, USER, "MOBILE_ADMIN");
        backend.permissions.grant(GuideBackend.DEMO_GUIDE_ID, USER, "GUIDE_VERIFY_ATTENDEE");
        AppStateUtil.onUserSignedIn(backend.signIn(USER), new User(USER, "Ada", "Lovelace", "ada@example.com", null), app);
        try {
            ActivityController<ContainerActivity> other = open(OTHER_GUIDE_ID);
            assertNull(started(AttendanceManagerRoleGrantedActivity.class));
            assertNull(inviteRow(other.get()));
            other.pause().stop().destroy();

            ActivityController<ContainerActivity> guide = open(GuideBackend.DEMO_GUIDE_ID);
            Intent notice = started(AttendanceManagerRoleGrantedActivity.class);
            assertNotNull(notice);
            Robolectric.buildActivity(AttendanceManagerRoleGrantedActivity.class, notice).setup().get()
                    .findViewById(R.id.dismiss).performClick();
            guide.pause().resume();
            settle();
            assertNull(started(AttendanceManagerRoleGrantedActivity.class));

            inviteRow(guide.get()).performClick();
            Intent invite = started(AdminGuideInviteActivity.class);
            assertEquals(GuideBackend.DEMO_GUIDE_ID, invite.getIntExtra("guideId", -1));
        } finally {
            AppStateUtil.onUserSignedOut(app);
        }
    }
}
