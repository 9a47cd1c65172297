/*
 * Tests the launcher's My guides page using guides installed directly into the local guide set.
 * Both titles are listed, typing narrows the list, tapping a row opens the guide container with
 * that guide's id, and a query that matches nothing shows a no-matches line. A second test starts
 * with no guides at all: the search field is hidden and the empty state's button starts the home
 * activity on its Find guides page. The shows helper is also used by SpaceSearchTest.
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

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.module_common.GuideParams;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.ui.component.SpaceAwareEmptyState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGuidesTest {

    /**
     * Each screen line ends with ": " followed by a view's text, so a whole text is matched and a
     * longer title is not. For example, a line ending ": Big Film Week" does not match "Film
     * Week".
     */
    static boolean shows(List<String> screen, String text) {
        return screen.stream().anyMatch(line -> line.endsWith(": " + text));
    }

    @Test
    public void listsTheDownloadedGuidesAndFiltersThemAsTheUserTypes() throws Exception {
        GuideSet.get().install(HomeData.document(1, "Jazz Festival"));
        GuideSet.get().install(HomeData.document(2, "Film Week"));

        Activity activity = AppRunner.startLauncher();
        // Idling lets the list bind the installed guides before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> screen = AppRunner.screen(activity);
        // The screen dump is passed as the failure message, so a failed check prints every visible
        // line.
        assertTrue(screen.toString(), shows(screen, "Jazz Festival"));
        assertTrue(screen.toString(), shows(screen, "Film Week"));

        // Lowercase "jazz" still keeps "Jazz Festival", so the filter ignores case.
        activity.<EditText>findViewById(R.id.searchEditText).setText("jazz");
        shadowOf(Looper.getMainLooper()).idle();
        screen = AppRunner.screen(activity);
        assertTrue(screen.toString(), shows(screen, "Jazz Festival"));
        assertFalse(screen.toString(), shows(screen, "Film Week"));
        // After filtering, the only row left is the guide with id 1, which the next assertions
        // expect to open.
        activity.<ViewGroup>findViewById(R.id.myGuidesRecyclerView).getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, new GuideParams(opened.getExtras()).getGuideId());

        activity.<EditText>findViewById(R.id.searchEditText).setText("opera");
        shadowOf(Looper.getMainLooper()).idle();
        screen = AppRunner.screen(activity);
        // The message quotes the query exactly as typed.
        assertTrue(screen.toString(), shows(screen, "No matches found for \"opera\""));
    }

    @Test
    public void aSpaceWithoutGuidesShowsTheEmptyStateWhoseButtonOpensFindGuides() throws Exception {
        Activity activity = AppRunner.startLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        // With no guides there is nothing to search, so the field is gone and the empty state
        // shows instead.
        assertEquals(View.GONE, activity.findViewById(R.id.searchTextField).getVisibility());
        SpaceAwareEmptyState empty = activity.findViewById(R.id.emptyState);
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.getButton().performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the start, so the intent is replayed into a fresh HomeActivity.
        // The controller is closed at the end to destroy it.
        ActivityController<HomeActivity> findGuides = Robolectric.buildActivity(HomeActivity.class, home).setup();
        ViewGroup pages = findGuides.get().findViewById(R.id.homePages);
        // Page 0 hidden and page 1 visible show that the intent selected Find guides.
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
        findGuides.close();
    }
}
