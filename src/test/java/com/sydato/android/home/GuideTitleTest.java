/*
 * Checks the title block that GuideUpdateActivity shows for an installed guide. A demo guide is
 * put straight into the GuideSet, and the activity is started with GuideParams for space
 * "guidebook" and id 7. The test recomputes from the display width the image size the layout
 * should use and compares it with the view's layout params.
 */
package com.sydato.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.GuideUpdateActivity;
import com.sydato.module_common.GuideParams;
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

@RunWith(RobolectricTestRunner.class)
public class GuideTitleTest {

    private final BackendServer backend = new BackendServer();

    @Before
    public void startBackend() throws Exception {
        HomeData.start(backend);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    @Test
    public void theGuideUpdateOverlayTitlesTheGuideWithItsNameAndImage() throws Exception {
        // Installed directly, with no download through the backend.
        GuideSet.get().install(GuideBackend.demoGuide(7, 1, "Harbour Days"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideUpdateActivity.class);
        // GuideParams writes the space and guide id into the intent extras.
        new GuideParams("guidebook", 7).setAsExtras(intent);
        Activity activity = Robolectric.buildActivity(GuideUpdateActivity.class, intent).setup().get();

        assertEquals("Harbour Days", activity.<TextView>findViewById(R.id.guideTitle).getText().toString());
        View image = activity.findViewById(R.id.guideImage);
        // Content width is 90% of the screen, capped at 800 px; a 480 px wide display gives 432.
        int contentWidth = (int) Math.min(800f, activity.getResources().getDisplayMetrics().widthPixels * 0.9f);
        // Image width is 24% of the content width and its height 83% of that: 432 gives 103.68,
        // truncated to 103, and 103 * 0.83 = 85.49 gives 85.
        int width = (int) (contentWidth * .24f);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(width, image.getLayoutParams().width);
        assertEquals((int) (width * .83f), image.getLayoutParams().height);
        assertNotNull(((android.widget.ImageView) image).getDrawable());
    }
}
