/*
 * Checks the header at the top of the guide container: the guide's title, location and date, and
 * the header menu and buttons for updating, sharing, searching and leaving. The first test
 * publishes version 1 of its own guide, installs it and opens the container. It then publishes
 * version 2, so that "Check for updates" finds something and the update-now button goes from
 * hidden to visible. Share, search and exit are each checked through the intent they start or the
 * activity finishing. The second test runs in a right-to-left layout and checks that both exit
 * buttons still carry a start-side drawable.
 */
package com.sydato.android.app.activity.guide.container;

import static com.sydato.android.app.activity.guide.container.ContainerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.SearchableActivity;
import com.sydato.android.app.activity.guide.GuideUpdateActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class GuideHeaderViewTest {

    /**
     * A new server is started for every test and stopped in tearDown.
     */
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

    /** A guide of its own: the update it finds stays pending in the update manager. */
    private static final int GUIDE_ID = 3;

    @Test
    public void headerShowsTheGuideAndItsButtonsAct() throws Exception {
        // Version 1 is both published and installed, so the installed copy is current and the
        // update button starts out hidden.
        backend.guides.publish(GuideBackend.demoGuide(GUIDE_ID, 1, "Demo Conference"));
        GuideSet.get().install(backend.guides.document(GUIDE_ID));
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) GUIDE_ID))
                .setup().get();
        settle();
        View header = activity.findViewById(R.id.guideHeaderView);
        assertEquals("Demo Conference", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("Congress Center", ((TextView) header.findViewById(R.id.guideLocation)).getText().toString());
        // Only the year is matched, so the check does not depend on how the date is formatted.
        assertTrue(((TextView) header.findViewById(R.id.guideDate)).getText().toString().contains("2030"));
        assertEquals(View.GONE, header.findViewById(R.id.updateNow).getVisibility());

        // A newer version appears; "Check for updates" finds it and "Update now" starts the update.
        backend.guides.publish(GuideBackend.demoGuide(GUIDE_ID, 2, "Demo Conference 2"));
        // Robolectric gives no way to tap a popup menu item. The test takes the latest PopupMenu
        // and calls its click listener directly with the checkForUpdates item.
        header.findViewById(R.id.headerMenuButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.checkForUpdates));
        settle();
        View updateNow = header.findViewById(R.id.updateNow);
        assertEquals(View.VISIBLE, updateNow.getVisibility());
        updateNow.performClick();
        // The update screen is started for a result. Its class name confirms that the button
        // launched GuideUpdateActivity.
        ShadowActivity.IntentForResult update = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GuideUpdateActivity.class.getName(), update.intent.getComponent().getClassName());

        // Sharing starts a chooser. The share intent itself sits in the chooser's EXTRA_INTENT,
        // and its text must contain the guide name and a path built from guide id 3.
        header.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Demo Conference"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/guide/demo3/"));

        header.findViewById(R.id.searchButton).performClick();
        assertEquals(SearchableActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Leaving the guide finishes the container activity itself.
        header.findViewById(R.id.exitGuide).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The ldrtl qualifier flips the layout direction. Index 0 of getCompoundDrawablesRelative is
     * the start drawable, which sits on the right in this layout, so a non-null value means the
     * arrow was attached by relative position.
     */
    @Test
    @Config(qualifiers = "ldrtl")
    public void theExitButtonsKeepTheirBackArrowRightToLeft() throws Exception {
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) GuideBackend.DEMO_GUIDE_ID))
                .setup().get();
        settle();
        assertNotNull(((TextView) activity.findViewById(R.id.exitGuide)).getCompoundDrawablesRelative()[0]);
        assertNotNull(((TextView) activity.findViewById(R.id.exitGuideAccessibility)).getCompoundDrawablesRelative()[0]);
    }
}
