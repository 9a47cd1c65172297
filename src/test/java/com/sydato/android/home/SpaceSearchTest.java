/*
 * Tests finding a space by name against a stub backend publishing two spaces. The first test goes
 * from the launcher's spaces button through the spaces dialog to the search screen. It searches
 * for a space the device lacks, sees "Get", and taps it, so the search finishes and a home
 * activity started from its intent makes that space current. The second test puts a space on the
 * device first: its row offers "Open", and tapping it sets the current space and returns home once
 * the screen has finished.
 */
package com.sydato.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.spaces.search.SpaceSearchActivity;
import com.sydato.persistence.Space;
import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpaceSearchTest {

    private final BackendServer backend = new BackendServer();

    @Before
    public void startBackend() throws Exception {
        HomeData.start(backend);
        // Each space is published under its uid with name and version JSON. The two searches
        // ("jazz", "film") each pick out one of them.
        backend.guides.publishSpace("jazzcity", "{\"uid\": \"jazzcity\", \"name\": \"Jazz City\", \"version\": 1}");
        backend.guides.publishSpace("filmtown", "{\"uid\": \"filmtown\", \"name\": \"Film Town\", \"version\": 1}");
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    @Test
    public void aFoundSpaceIsFetchedAndBecomesTheCurrentSpace() throws Exception {
        Activity launcher = AppRunner.startLauncher();
        Toolbar toolbar = launcher.findViewById(R.id.toolbar);
        // The spaces button is found by a content description equal to the SPACES string rather
        // than by id, and every child matching it is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (launcher.getString(R.string.SPACES).equals(toolbar.getChildAt(i).getContentDescription())) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The click opens a list dialog, and its last entry is the one that starts the space
        // search.
        ListView drawer = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes the position; no view is needed, hence null, and the id is 0.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SpaceSearchActivity.class.getName(), started.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(SpaceSearchActivity.class, started).setup().get();
        search.<EditText>findViewById(R.id.searchEditText).setText("jazz");
        // Advancing the clock half a second lets delayed work after typing fire. The results then
        // come from the backend and are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        HomeData.waitFor(() -> MyGuidesTest.shows(AppRunner.screen(search), "Jazz City"));
        // A space that is not on the device is offered with "Get".
        assertTrue(MyGuidesTest.shows(AppRunner.screen(search), "Get"));

        search.<ViewGroup>findViewById(R.id.recyclerView).getChildAt(0).performClick();
        Intent home = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Handing off to home also finishes the search screen.
        assertTrue(search.isFinishing());

        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // The space becomes current only after the replayed HomeActivity runs, and asynchronously,
        // so the test polls for its uid.
        HomeData.waitFor(() -> SpacesManager.get().getCurrentSpace().getUid().equals("jazzcity"));
        assertEquals("Jazz City", SpacesManager.get().getCurrentSpace().getName());
    }

    @Test
    public void aSpaceOnThisDeviceIsOpenedAfterItsUpdateCheck() throws Exception {
        // Storing the space locally first is what makes its row offer "Open" instead of "Get".
        SpacesManager.get().putSpace(new Space("filmtown", "Film Town"));
        Activity search = Robolectric.buildActivity(SpaceSearchActivity.class).setup().get();
        search.<EditText>findViewById(R.id.searchEditText).setText("film");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        HomeData.waitFor(() -> MyGuidesTest.shows(AppRunner.screen(search), "Open"));

        search.<ViewGroup>findViewById(R.id.recyclerView).getChildAt(0).performClick();
        // Opening waits for the space's update check, so the test polls until the screen finishes
        // rather than asserting at once.
        HomeData.waitFor(search::isFinishing);

        assertEquals("filmtown", SpacesManager.get().getCurrentSpace().getUid());
        // Here the current space is already set before any HomeActivity is built, unlike the first
        // test.
        assertEquals(HomeActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
