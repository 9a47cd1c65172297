/*
 * Opens the download sheet of guide 4, a locked guide published to a BackendServer that HomeData
 * starts before each test, and checks a download with and without its passphrase. The sheet is
 * built from a hand-filled HomeGuide mirroring the published guide, and the passphrase reaches it
 * through DownloadExtras. Downloads finish on other threads, so the tests poll with
 * HomeData.waitFor. With the passphrase the guide lands in the GuideSet and the button turns to
 * Open; without it the button goes back to Get and nothing is stored.
 */
package com.sydato.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.home.guide_download.DownloadExtras;
import com.sydato.android.home.guide_download.DownloadGuideActivity;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.home.HomeGuide;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadGuideTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own server.
     */
    private final BackendServer backend = new BackendServer();

    @Before
    public void startBackend() throws Exception {
        // Only the locked guide, with passphrase "members", is published.
        HomeData.start(backend, HomeData.JAZZ_CLUB);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /**
     * Builds the sheet for guide 4 with the fields it displays, passing the passphrase and a null
     * second DownloadExtras argument; the venue's coordinates feed the map link checked later.
     */
    private static Activity sheet(String passphrase) {
        HomeGuide guide = new HomeGuide();
        guide.id = 4;
        guide.productIdentifier = "guide4";
        guide.name = "Jazz Club";
        guide.description = "All about Jazz Club.";
        guide.venue = new HomeGuide.Venue();
        guide.venue.name = "Town Hall";
        guide.venue.latitude = 52.1;
        guide.venue.longitude = 4.3;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DownloadGuideActivity.makeIntent(app, guide, new DownloadExtras(passphrase, null));
        return Robolectric.buildActivity(DownloadGuideActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGuideAndDownloadsItIntoTheGuideSet() throws Exception {
        Activity activity = sheet("members");
        List<String> screen = AppRunner.screen(activity);
        assertTrue(screen.toString(), MyGuidesTest.shows(screen, "Jazz Club"));
        assertTrue(screen.toString(), MyGuidesTest.shows(screen, "All about Jazz Club."));
        assertTrue(screen.toString(), MyGuidesTest.shows(screen, "Get"));

        activity.findViewById(R.id.downloadButtonView).performClick();
        // The download runs in the background, so the test waits until the GuideSet holds id 4.
        HomeData.waitFor(() -> GuideSet.get().contains(4));

        assertEquals("Jazz Club", GuideSet.get().getDownloadedWithId(4).getName());
        // After the download the button reads Open and a ContainerActivity was started.
        assertTrue(MyGuidesTest.shows(AppRunner.screen(activity), "Open"));
        assertEquals(ContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.locationMap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent is a geo URI built from the venue's latitude and longitude, 52.1 and 4.3.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:52.1,4.3"));
    }

    @Test
    public void aLockedGuideIsNotDownloadedWithoutItsPassphrase() throws Exception {
        Activity activity = sheet(null);
        activity.findViewById(R.id.downloadButtonView).performClick();
        // Get shows again once the refused download has settled; checking the GuideSet only after
        // that keeps the test from passing early.
        HomeData.waitFor(() -> MyGuidesTest.shows(AppRunner.screen(activity), "Get"));

        assertFalse(GuideSet.get().contains(4));
    }
}
