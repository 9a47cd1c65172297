package com.sydato.android.app.activity.guide;

import static com.sydato.android.app.activity.guide.container.ContainerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sydato.android.AppRunner;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.module_common.GuideParams;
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
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void fetchesTheNewerGuideAppliesItAndReturnsOk() throws Exception {
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) GuideBackend.DEMO_GUIDE_ID))
                .setup().get();
        settle();
        backend.guides.publish(GuideBackend.demoGuide(GuideBackend.DEMO_GUIDE_ID, 2, "Demo Conference 2"));
        UpdateManager.getInstance().checkForUpdate(GuideSet.get().getDownloadedWithId(GuideBackend.DEMO_GUIDE_ID), "guidebook", true);
        settle();

        GuideUpdateActivity.startForResult(container, new GuideParams(GuideBackend.DEMO_GUIDE_ID));
        ShadowActivity.IntentForResult started = shadowOf(container).getNextStartedActivityForResult();
        GuideUpdateActivity update = Robolectric.buildActivity(GuideUpdateActivity.class, started.intent).setup().get();

        // Back does not cancel the update: it warns first.
        update.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());

        settle();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals(2, GuideSet.get().getDownloadedWithId(GuideBackend.DEMO_GUIDE_ID).getVersion());
        assertEquals("Demo Conference 2", GuideSet.get().getDownloadedWithId(GuideBackend.DEMO_GUIDE_ID).getName());
    }
}
