package com.sydato.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendeesActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = NetworkingTestData.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void loadsAttendeesAndConnectionsIntoTheirTabs() throws Exception {
        AttendeesActivity activity = Robolectric.buildActivity(AttendeesActivity.class, NetworkingTestData.attendeesIntent())
                .setup().get();
        Toolbar toolbar = activity.findViewById(com.sydato.android.R.id.toolbar);
        View overlay = activity.findViewById(R.id.loadingOverlayAttendeesView);
        NetworkingTestData.waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals("People", toolbar.getTitle().toString());

        toolbar.getMenu().performIdentifierAction(R.id.refresh, 0);
        MenuItem refresh = toolbar.getMenu().findItem(R.id.refresh);
        assertNotNull("spinner while loading", refresh.getActionView());
        NetworkingTestData.waitFor(() -> refresh.getActionView() == null);

        List<String> shown = NetworkingTestData.texts(activity.findViewById(R.id.attendeesList));
        assertEquals(shown.toString(), "Cy Chen", shown.get(shown.indexOf("1 connection request") + 1));
        assertTrue(shown.toString(), shown.contains("Engineer, ACME"));
        assertEquals(Arrays.asList("Ada Lovelace", "Bob Bell", "Cy Chen", "Dee Dunn"),
                NetworkingTestData.people(activity.findViewById(R.id.attendeesList)));
        assertEquals(Collections.singletonList("Bob Bell"), NetworkingTestData.people(activity.findViewById(R.id.connectionsList)));
    }
}
