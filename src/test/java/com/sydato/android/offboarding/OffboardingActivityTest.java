/*
 * Drives OffboardingActivity under Robolectric against a local BackendServer, with one guide
 * installed and recorded as the last guide opened in its space. One test leaves the main app
 * uninstalled. It checks that the screen names the guide waiting for download, that the button
 * opens OffboardingPresenter.STORE_URL, and that the guide then lands in the backend's
 * deferred-download queue. The other test marks the main app as installed. It checks that the same
 * button starts the main app's deep link instead, and that back finishes the activity. Each test
 * gets a fresh server, started in setUp and stopped in tearDown.
 */
package com.sydato.android.offboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.persistence.guide.GuideUtil;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.DeferredDownloadBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffboardingActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        // Points the app at this server, so the deferred download requested after the click is
        // recorded in backend.deferredDownloads.
        AppRunner.useBackend(backend);
        GuideSet.get().install("{\"id\": 7, \"productIdentifier\": \"expo-2026\", \"name\": \"Expo\", \"version\": 1, \"spaces\": [\"guidebook\"]}");
        // The space and id given here must match the installed guide's spaces entry and id,
        // because the deep link the second test expects is built from both.
        GuideUtil.setLastOpenedGuide("guidebook", 7);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void withoutTheMainAppOpenQueuesTheGuideAndOpensTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(OffboardingActivity.class).setup().get();

        assertTrue(((TextView) activity.findViewById(R.id.subtitleText)).getText().toString().contains("Guidebook"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upcomingGuideDownloadContainer).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.guideDownloadText)).getText().toString().startsWith("Expo "));

        activity.findViewById(R.id.openInGuidebook).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(OffboardingPresenter.STORE_URL, opened.getDataString());

        // waitForQueue blocks until the backend has recorded a download, so element 0 exists; only
        // that first entry is checked.
        List<DeferredDownloadBackend.Download> queued = waitForQueue();
        assertEquals("expo-2026", queued.get(0).guideUid);
        assertEquals("guidebook", queued.get(0).spaceUid);
    }

    @Test
    public void withTheMainAppOpenLaunchesItsDeepLinkAndBackLeavesTheApp() {
        // The main app has this app's package name; a version from 60000 on counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.sydato.android").versionCode = 70000;
        Activity activity = Robolectric.buildActivity(OffboardingActivity.class).setup().get();

        activity.findViewById(R.id.openInGuidebook).performClick();
        assertEquals("gb://space/guidebook/guide/7", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private List<DeferredDownloadBackend.Download> waitForQueue() throws InterruptedException {
        // Sixty-second deadline for the whole wait, after which it fails with "Nothing queued"
        // instead of looping forever.
        long end = System.currentTimeMillis() + 60_000;
        while (backend.deferredDownloads.queued().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Nothing queued");
            }
            // Each pass advances the main looper by 20 ms of simulated time and also sleeps 20 ms
            // of real time. This lets both posted main-thread work and background threads make
            // progress before the queue is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Only reached once the queue is non-empty.
        return backend.deferredDownloads.queued();
    }
}
