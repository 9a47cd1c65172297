/*
 * Tests the attendee footer in the guide container for the stub's demo guide. With nobody signed
 * in, the user part is hidden but the badge QR button shows, because the backend's space allows
 * badges. Signing in while the guide is open fills in the user's name. The photo opens the profile
 * screen and the QR button opens the identity screen. Sign-out runs before and after, so no user
 * leaks between tests.
 */
package com.sydato.android.identity.view;

import static com.sydato.android.app.activity.guide.container.ContainerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.feature.user.profile.UserProfileActivity;
import com.sydato.android.identity.IdentityActivity;
import com.sydato.android.util.AppStateUtil;
import com.sydato.models.User;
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
public class AttendeeFooterViewTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // This clears any user left by other test classes before the guide opens.
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
        backend.stop();
    }

    @Test
    public void footerShowsTheSignedInUserAndOpensProfileAndBadge() throws Exception {
        // The guide document is taken from the stub so that the installed copy matches what the
        // backend serves.
        GuideSet.get().install(backend.guides.document(GuideBackend.DEMO_GUIDE_ID));
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), (long) GuideBackend.DEMO_GUIDE_ID))
                .setup().get();
        // settle, borrowed from ContainerActivityTest, lets the container finish its pending work
        // before views are read.
        settle();
        View footer = activity.findViewById(R.id.attendeeFooter);
        assertEquals(View.GONE, footer.findViewById(R.id.attendeeContent).getVisibility());
        // The backend's space (which allows the badge) arrived after the drawer was built.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.qrCode).getVisibility());

        // Signing in while the guide is open shows the user at once.
        AppStateUtil.onUserSignedIn(backend.signIn(42), new User(42, "Ada", "Lovelace", "ada@example.com", null),
                RuntimeEnvironment.getApplication());
        // Settling again lets the sign-in reach the already built footer.
        settle();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.attendeeContent).getVisibility());
        assertEquals("Ada Lovelace", ((TextView) footer.findViewById(R.id.attendeeName)).getText().toString());

        // The profile start is recorded on the activity, but the identity start is read from the
        // application's shadow.
        footer.findViewById(R.id.attendeePhoto).performClick();
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        footer.findViewById(R.id.qrCode).performClick();
        assertEquals(IdentityActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
