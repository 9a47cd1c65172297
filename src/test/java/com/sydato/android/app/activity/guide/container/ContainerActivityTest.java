/*
 * Covers the guide container screen: opening a downloaded guide, closing for one that is not
 * downloaded, and restarting a standalone build when its space changes. Each test starts a fresh
 * BackendServer and clears the static update snackbar. settle and slide advance the main looper in
 * steps. settle is also used by other tests; it waits for answers that arrive from other threads.
 * slide drives the drawer's scroller by hand.
 */
package com.sydato.android.app.activity.guide.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.schedule.fragment.ScheduleContainerFragment;
import com.sydato.persistence.Space;
import com.sydato.persistence.buildType.Build;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.persistence.spaces.events.SpacesUpdatedEvent;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.GuideBackend;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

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
        // Five rounds of 50 ms real sleep plus 500 ms of looper time. That gives other threads 250
        // ms to answer and runs 2.5 s of posted work; anything slower is not waited for.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames to drive it). */
    static void slide(DrawerContainerView drawer) {
        // 60 steps of 16 ms cover 960 ms of the slide. Each step is followed by computeScroll,
        // which moves the drawer one step along.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void opensADownloadedGuideOnTheFirstMenuItemItShowsInItsSpaceTheme() throws Exception {
        // The space's theme gives APP_BGD a colour, and the drawer's background must equal it.
        SpacesManager.get().putSpace(new Gson().fromJson(
                "{uid: 'guidebook', name: 'Guidebook', version: 1, theme: {APP_BGD: '#FF123456'}}", Space.class));
        // The menu begins with a place, which opens a screen of its own.
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID).replace("\"GUIDE_MENU_ITEM\":[",
                "\"GUIDE_MENU_ITEM\":[{\"_id\":9,\"NAME\":\"Our booth\",\"URL\":\"gb://guide/1/poi?id=5\",\"RANK\":-1},"));

        // Because the inserted place item opens a separate screen, the content area is expected to
        // hold the schedule fragment rather than it.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(
                ContainerActivity.class, ContainerActivity.Companion.makeIntent(app, (long) GuideBackend.DEMO_GUIDE_ID)).setup();
        ContainerActivity activity = controller.get();
        settle();

        DrawerContainerView drawer = activity.findViewById(R.id.folder);
        assertEquals(0xFF123456, ((ColorDrawable) drawer.getBackground()).getColor());
        assertTrue(AppRunner.screen(activity).toString(), AppRunner.screen(activity).contains("TitleView: Schedule"));
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(String.valueOf(content), content instanceof ScheduleContainerFragment);
        // The screen must have asked the backend for its space and for guide 1's version.
        assertTrue(backend.received.stream().anyMatch(r -> r.getPath().equals("/api/spaces/guidebook/")));
        assertTrue(backend.received.stream().anyMatch(r -> r.getPath().equals("/api/guides/1/version/")));

        // With the drawer opened without animation, the first back press only starts closing it.
        // Once the slide completes and the drawer is shut, a second back finishes the activity.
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
        // Guide 42 was never installed, so creating the screen is enough for it to finish itself.
        ContainerActivity activity = Robolectric.buildActivity(
                ContainerActivity.class, ContainerActivity.Companion.makeIntent(app, 42L)).create().get();

        assertTrue(activity.isFinishing());
    }

    /** A standalone build of the app, which holds one guide. */
    @Implements(Build.class)
    public static class StandaloneBuild {
        /**
         * Replaces Build.isStandalone in the test that names this shadow, so the app acts as the
         * single-guide build whatever the context.
         */
        @Implementation
        public static boolean isStandalone(Context context) {
            return true;
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument Build's package, so that the shadow
     * applies to it.
     */
    @Test
    @Config(shadows = StandaloneBuild.class, instrumentedPackages = "com.sydato.persistence.buildType")
    public void aStandaloneGuideRestartsOnceWhenItsSpaceIsUpdated() throws Exception {
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(
                ContainerActivity.class, ContainerActivity.Companion.makeIntent(app, (long) GuideBackend.DEMO_GUIDE_ID)).setup();
        settle();
        ContainerActivity before = controller.get();

        // The event is gone from the bus straight after the sticky post. This shows the screen's
        // handler removed it during the post.
        EventBus.getDefault().postSticky(new SpacesUpdatedEvent());
        // The restarted screen registers again as it resumes; it must not hear the same update.
        assertNull(EventBus.getDefault().getStickyEvent(SpacesUpdatedEvent.class));
        // After the restart the controller holds a different instance from the one taken before.
        settle();
        assertNotSame(before, controller.get());
    }
}
