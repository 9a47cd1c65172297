/*
 * Walks a guide update from end to end. The guide is published and installed at version 1, its
 * container screen is opened, version 2 is published and an update check is run. The container's
 * update snackbar then starts GuideUpdateActivity for a result. The update screen, built from that
 * very intent, applies version 2 to GuideSet and finishes with RESULT_OK. Handing that result back
 * makes the container start again, which the test sees through the same controller. settle,
 * borrowed from ContainerActivityTest, drains backend answers between steps.
 */
package com.sydato.android.app.activity.guide;

import static com.sydato.android.app.activity.guide.container.ContainerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.updatemanager.UpdateManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideUpdateActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // An earlier test's update snackbar, still counted as shown, would keep this one back.
        ContainerActivity.snackbar = null;
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** A guide of its own: the update manager keeps its listeners and pending updates per guide. */
    private static final int GUIDE_ID = 2;

    @Test
    public void fetchesTheNewerGuideAppliesItAndReturnsOk() throws Exception {
        backend.guides.publish(GuideBackend.demoGuide(GUIDE_ID, 1, "Demo Conference"));
        GuideSet.get().install(backend.guides.document(GUIDE_ID));
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) GUIDE_ID))
                .setup();
        ContainerActivity container = controller.get();
        settle();
        backend.guides.publish(GuideBackend.demoGuide(GUIDE_ID, 2, "Demo Conference 2"));
        // Checking the installed guide against the backend, which now holds version 2, is what
        // raises the snackbar read below.
        UpdateManager.getInstance().checkForUpdate(GuideSet.get().getDownloadedWithId(GUIDE_ID), "guidebook", true);
        settle();

        // The drawer offers the update; its action starts it.
        Snackbar snackbar = ContainerActivity.snackbar;
        assertEquals("An update for this guide is available",
                ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult started = shadowOf(container).getNextStartedActivityForResult();
        GuideUpdateActivity update = Robolectric.buildActivity(GuideUpdateActivity.class, started.intent).setup().get();

        // Back during the update warns first.
        update.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());

        settle();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Version and name are read back from GuideSet, showing that the installed guide was
        // replaced.
        assertEquals(2, GuideSet.get().getDownloadedWithId(GUIDE_ID).getVersion());
        assertEquals("Demo Conference 2", GuideSet.get().getDownloadedWithId(GUIDE_ID).getName());

        // The guide's screen starts again with the new content.
        shadowOf(container).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(container.isDestroyed());
        View header = controller.get().findViewById(R.id.guideHeaderView);
        assertEquals("Demo Conference 2", ((TextView) header.findViewById(R.id.title)).getText().toString());
    }
}
