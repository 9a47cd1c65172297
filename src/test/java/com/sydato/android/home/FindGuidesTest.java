/*
 * Checks the find-guides tab of the launcher against a BackendServer seeded with three public
 * guides and the locked guide. findGuidesPage switches the bottom navigation to the tab and takes
 * the second child of the home pages. type sets the query and advances the main looper 500 ms, so
 * any search that was scheduled with a delay runs. Results come back from the backend on another
 * thread, so assertions wait through HomeData.waitFor. The tests cover matching, leaving out the
 * locked guide, opening a result, the no-match message and paging.
 */
package com.sydato.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.home.guide_download.DownloadGuideActivity;
import com.sydato.android.home.passphrase.EnterPassphraseActivity;
import com.sydato.android.home.search.GuideSearchItemView;
import com.sydato.persistence.home.HomeGuide;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.GuideBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindGuidesTest {

    /**
     * The backend's page size; the first response for a query holds at most this many guides.
     */
    private static final int PAGE_SIZE = GuideBackend.PAGE_SIZE;

    private final BackendServer backend = new BackendServer();

    @Before
    public void startBackend() throws Exception {
        // Ids 1 and 2 match "jazz" among the public guides; id 4 matches by name too but is
        // locked.
        HomeData.start(backend, HomeData.guide(1, "Jazz Festival", null), HomeData.guide(2, "Jazz Night", null),
                HomeData.guide(3, "Film Week", null), HomeData.JAZZ_CLUB);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /**
     * Selecting the tab alone does not return its view; the page is the second child of the home
     * pages container.
     */
    private static View findGuidesPage(Activity activity) {
        activity.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.findGuidesTab);
        return activity.<ViewGroup>findViewById(R.id.homePages).getChildAt(1);
    }

    private static void type(View page, String query) {
        page.<EditText>findViewById(R.id.searchEditText).setText(query);
        // idleFor advances the paused main looper's clock by 500 ms, running whatever was posted
        // with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void listsTheBackendsMatchingPublicGuidesAndOpensTheDownloadSheetOfOne() throws Exception {
        Activity activity = AppRunner.startLauncher();
        View page = findGuidesPage(activity);
        // Before any query the page shows its hint text.
        assertTrue(AppRunner.screen(activity).contains("MaterialTextView: Search for a guide by its name."));
        page.findViewById(R.id.passphraseButton).performClick();
        assertEquals(EnterPassphraseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        type(page, "jazz");
        // Jazz Night appearing means the search has come back.
        HomeData.waitFor(() -> MyGuidesTest.shows(AppRunner.screen(activity), "Jazz Night"));
        List<String> screen = AppRunner.screen(activity);
        assertTrue(screen.toString(), MyGuidesTest.shows(screen, "Jazz Festival"));
        // Film Week does not match, and Jazz Club, though it matches, is locked and left out; the
        // footer points to passphrases instead.
        assertTrue(screen.toString(), MyGuidesTest.shows(screen, "Can't find your guide? It may need a passphrase."));
        assertFalse(screen.toString(), MyGuidesTest.shows(screen, "Film Week"));
        assertFalse(screen.toString(), MyGuidesTest.shows(screen, "Jazz Club"));

        // The first row is Jazz Festival, id 1.
        GuideSearchItemView row = (GuideSearchItemView) page.<ViewGroup>findViewById(R.id.recyclerView).getChildAt(0);
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadGuideActivity.class.getName(), started.getComponent().getClassName());
        // The sheet receives the HomeGuide under the "guide" extra.
        assertEquals("Jazz Festival", started.<HomeGuide>getParcelableExtra("guide").getName());

        type(page, "opera");
        // A query with no results shows a message quoting it.
        HomeData.waitFor(() -> MyGuidesTest.shows(AppRunner.screen(activity), "No matches found for \"opera\""));
    }

    @Test
    public void theNextPageIsFetchedWhenTheListNearsItsEnd() throws Exception {
        // Ids 10 to 21 add twelve guides matching "choir", more than the first page returns.
        for (int id = 10; id < 22; id++) {
            backend.guides.publish(HomeData.guide(id, "Choir " + id, null));
        }
        Activity activity = AppRunner.startLauncher();
        View page = findGuidesPage(activity);
        type(page, "choir");
        HomeData.waitFor(() -> MyGuidesTest.shows(AppRunner.screen(activity), "Choir 10"));
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // One page of guides plus two rows that are not guides.
        assertEquals(PAGE_SIZE + 2, list.getAdapter().getItemCount());

        // Scrolling to the last row triggers the next page; afterwards all twelve guides plus the
        // same two rows are listed.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        HomeData.waitFor(() -> list.getAdapter().getItemCount() == 12 + 2);
    }
}
