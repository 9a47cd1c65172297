/*
 * Drives the guide container screen under Robolectric against a local backend: it installs the
 * demo guide, opens the container activity for it, and checks the first-run menu tip, drawer menu
 * navigation, a row that opens an address, and how back returns to the schedule. setUp starts a
 * new backend for each test and resets static app state (the update snackbar and the signed-in
 * user), so results do not depend on which test ran before. tearDown stops the backend. menuRow
 * finds drawer rows by their visible text, and every check reads that menu or the fragment in
 * R.id.content.
 */
package com.sydato.android.app.activity.guide.container;

import static com.sydato.android.app.activity.guide.container.ContainerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.util.AppStateUtil;
import com.sydato.attendees.AttendeesFragment;
import com.sydato.android.schedule.fragment.ScheduleContainerFragment;
import com.sydato.persistence.cache.GuideDoOnceCache;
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
public class ContainerViewTest {

    /**
     * A new server is started for every test and registered with AppRunner, so the app's requests
     * reach it. It is stopped in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // An update snackbar of an earlier test's screen would take the first back press.
        ContainerActivity.snackbar = null;
        // Nobody signed in (an earlier test may leave a user): no registration waits, so the tip shows.
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Assumes the scroll view's first child holds the menu rows and that every row is a TextView.
     * A row of another type would throw ClassCastException before the name is compared. The first
     * row whose text equals the name exactly is returned. When no row matches, the test fails with
     * an AssertionError that names the row, rather than getting null.
     */
    private static TextView menuRow(ContainerActivity activity, String name) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row).getText().toString().equals(name)) {
                return (TextView) row;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    @Test
    public void menuItemsShowTheirModulesOrOpenTheirAddress() throws Exception {
        // The guide is installed before the activity is built, so the container can load it from
        // the guide id in the intent.
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) GuideBackend.DEMO_GUIDE_ID))
                .setup().get();
        // settle runs after setup and after each step that changes the screen, before the next
        // check reads it.
        settle();

        // First run: the menu tip shows once.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow returns null when no popup was shown, so the null check turns that
        // case into an assertion failure instead of a NullPointerException. Only the start of the
        // tip text is compared.
        assertTrue(tip != null && ((TextView) tip.getContentView()).getText().toString().startsWith("Tap here"));
        // The do-once cache for "demo-1" must now record "menu_tip_key" as done. This is the
        // record the "shows once" rule relies on.
        assertTrue(new GuideDoOnceCache(activity, "demo-1").hasDone("menu_tip_key"));

        // Schedule is the row selected when the guide first opens.
        assertTrue(menuRow(activity, "Schedule").isSelected());
        DrawerContainerView drawer = activity.findViewById(R.id.folder);
        // Passing false opens the drawer at once, without animation, so the click below starts
        // from an open drawer that it must close.
        drawer.openDrawer(Gravity.START, false);
        menuRow(activity, "Attendees").performClick();
        settle();
        // The close started by the menu click is advanced with slide before the drawer state is
        // checked.
        ContainerActivityTest.slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The message argument prints the actual fragment, or "null", when the type check fails.
        assertTrue(String.valueOf(content), content instanceof AttendeesFragment);
        assertTrue(menuRow(activity, "Attendees").isSelected());
        assertTrue(AppRunner.screen(activity).contains("TitleView: Attendees"));

        // This row starts an ACTION_VIEW intent for its address instead of swapping the content.
        // getNextStartedActivity consumes that intent.
        menuRow(activity, "Website").performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/demo", web.getDataString());

        // Back on Attendees returns to Schedule rather than finishing the activity. This depends
        // on the snackbar having been cleared in setUp.
        activity.onBackPressed();
        settle();
        content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(String.valueOf(content), content instanceof ScheduleContainerFragment);
        assertTrue(menuRow(activity, "Schedule").isSelected());
        // One title: the menu item's, with no toolbar title of the attendees list beside it.
        assertTrue(AppRunner.screen(activity).contains("TitleView: Schedule"));
        // A null toolbar title shows that the Attendees title did not survive the switch back.
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
