package com.sydato.attendees;

import static com.sydato.attendees.NetworkingTestData.people;
import static com.sydato.attendees.NetworkingTestData.row;
import static com.sydato.attendees.NetworkingTestData.texts;
import static com.sydato.attendees.NetworkingTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.AppRunner;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.attendees.publicprofile.PublicProfileActivity;
import com.sydato.models.User;
import com.sydato.module_common.GuideParams;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.stubs.BackendServer;
import com.sydato.stubs.GuideBackend;
import com.sydato.ui.component.filter.FilterItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendeesActivityTest {
    private BackendServer backend;
    /**
     * This field and the four below are set only by startScreen and stay null in tests that don't
     * call it.
     */
    private ActivityController<AttendeesActivity> screen;
    private AttendeesActivity activity;
    private Toolbar toolbar;
    private RecyclerView attendees;
    private RecyclerView connections;

    @Before
    public void setUp() throws Exception {
        backend = NetworkingTestData.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private void startScreen() throws InterruptedException {
        screen = Robolectric.buildActivity(AttendeesActivity.class, NetworkingTestData.attendeesIntent()).setup();
        activity = screen.get();
        toolbar = activity.findViewById(com.sydato.android.R.id.toolbar);
        View overlay = activity.findViewById(R.id.loadingOverlayAttendeesView);
        // A GONE overlay marks the end of the first load; waitFor keeps idling the looper until
        // then.
        waitFor(() -> overlay.getVisibility() == View.GONE);
        attendees = activity.findViewById(R.id.attendeesList);
        connections = activity.findViewById(R.id.connectionsList);
    }

    @Test
    public void loadsAttendeesAndConnectionsIntoTheirTabs() throws Exception {
        startScreen();
        assertEquals("People", toolbar.getTitle().toString());

        // While the refresh runs, its menu item shows a spinner as its action view; the spinner is
        // cleared once loading ends.
        toolbar.getMenu().performIdentifierAction(R.id.refresh, 0);
        MenuItem refresh = toolbar.getMenu().findItem(R.id.refresh);
        assertNotNull("spinner while loading", refresh.getActionView());
        waitFor(() -> refresh.getActionView() == null);

        List<String> shown = texts(attendees);
        // Cy Chen must be the row just after the requests header, because Cy has invited Ada.
        assertEquals(shown.toString(), "Cy Chen", shown.get(shown.indexOf("1 connection request") + 1));
        // Ada's position and company are shown joined by ", ".
        assertTrue(shown.toString(), shown.contains("Engineer, ACME"));
        // The list includes the signed-in Ada, and the four people must appear in exactly this
        // order.
        assertEquals(Arrays.asList("Ada Lovelace", "Bob Bell", "Cy Chen", "Dee Dunn"), people(attendees));
        assertEquals(Collections.singletonList("Bob Bell"), people(connections));

        // Turned, the screen is built anew: its lists are its own, and load again.
        AttendeesActivity turned = screen.recreate().get();
        RecyclerView list = turned.findViewById(R.id.attendeesList);
        waitFor(() -> people(list).size() == 4);
        Context context = list.getContext();
        // Unwraps ContextWrappers down to the first Activity, so the assertion proves the new list
        // belongs to the recreated screen and not the old one.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(turned, context);
    }

    @Test
    public void theGuideMenuOpensTheAttendeesList() throws Exception {
        ContainerActivity guide = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), 7L)).setup().get();
        waitFor(() -> AppRunner.screen(guide).contains("TitleView: People"));
        // The scroll view's first child holds one row per guide menu item.
        ViewGroup menu = (ViewGroup) ((ViewGroup) guide.findViewById(com.sydato.android.R.id.scroll_view)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only the row showing "People" is clicked; the Website row is skipped.
            if (texts(menu.getChildAt(i)).contains("People")) {
                menu.getChildAt(i).performClick();
            }
        }
        // The attendees list then appears inside the container and loads all four people.
        waitFor(() -> guide.findViewById(R.id.attendeesList) != null && people(guide.findViewById(R.id.attendeesList)).size() == 4);

        assertEquals(Collections.singletonList("Bob Bell"), people(guide.findViewById(R.id.connectionsList)));
    }

    @Test
    public void theStandInGuidesAttendeesItemNamesTheList() throws Exception {
        // Installs demo guide 8 with its attendees menu item renamed, so the toolbar title must
        // follow that name.
        GuideSet.get().install(GuideBackend.demoGuide(8, 1, "Demo").replace("\"NAME\":\"Attendees\"", "\"NAME\":\"Guests\""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendeesActivity.class);
        new GuideParams(8).setAsExtras(intent);
        AttendeesActivity guests = Robolectric.buildActivity(AttendeesActivity.class, intent).setup().get();
        // The title is checked straight after setup, without waiting for any load.
        assertEquals("Guests", ((Toolbar) guests.findViewById(com.sydato.android.R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void searchNarrowsTheListsByNameAndClosingItRestoresThem() throws Exception {
        startScreen();
        // The search action is the menu item with id no_action.
        MenuItem search = toolbar.getMenu().findItem(R.id.no_action);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bo", false);
        // "bo" matches only Bob Bell.
        waitFor(() -> people(attendees).size() == 1);

        assertEquals(Collections.singletonList("Bob Bell"), people(attendees));
        // While a search is active, the incoming-requests row is hidden as well.
        assertFalse("requests row hidden", texts(attendees).contains("1 connection request"));
        assertEquals(Collections.singletonList("Bob Bell"), people(connections));

        // Collapsing the search brings back all four people and the requests row.
        search.collapseActionView();
        waitFor(() -> people(attendees).size() == 4);
        assertTrue(texts(attendees).contains("1 connection request"));
    }

    @Test
    public void interestFilterNarrowsTheListAndShowsItsCount() throws Exception {
        startScreen();
        // The filter item is waited for because it isn't in the menu as soon as the screen is
        // built.
        waitFor(() -> toolbar.getMenu().findItem(R.id.track_filter) != null);
        View filterButton = toolbar.getMenu().findItem(R.id.track_filter).getActionView();
        filterButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View sheet = ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.recyclerView);
        RecyclerView pills = (RecyclerView) sheet;
        // Two pills are expected, one for each interest: Robots and Music.
        waitFor(() -> pills.getChildCount() == 2);
        for (int i = 0; i < pills.getChildCount(); i++) {
            if (texts(pills.getChildAt(i)).contains("Music")) {
                ((FilterItemView) pills.getChildAt(i)).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.applyFilters).performClick();
        // Music is interest 2, which Bob and Cy both have, so two people remain.
        waitFor(() -> people(attendees).size() == 2);

        assertEquals(Arrays.asList("Bob Bell", "Cy Chen"), people(attendees));
        // The badge on the filter button counts the selected pills, here one.
        assertEquals(Collections.singletonList("1"), texts(filterButton.findViewById(com.sydato.ui.R.id.filterCount)));

        filterButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.resetFilters).performClick();
        waitFor(() -> people(attendees).size() == 4);
    }

    @Test
    public void connectSendsAnInvitationAndCancelWithdrawsIt() throws Exception {
        startScreen();
        View dee = row(attendees, "Dee Dunn");
        dee.findViewById(R.id.connectAction).performClick();
        waitFor(() -> dee.findViewById(R.id.cancelAction).getVisibility() == View.VISIBLE);
        // Each invitation is a pair of ids (from, to); exactly one must go from Ada (1) to Dee
        // (4).
        assertEquals(1, backend.networking.invitations().stream().filter(i -> i[0] == 1 && i[1] == 4).count());
        assertEquals(View.GONE, dee.findViewById(R.id.connectAction).getVisibility());

        dee.findViewById(R.id.cancelAction).performClick();
        waitFor(() -> dee.findViewById(R.id.connectAction).getVisibility() == View.VISIBLE);
        assertEquals(0, backend.networking.invitations().stream().filter(i -> i[0] == 1 && i[1] == 4).count());

        View bob = row(connections, "Bob Bell");
        bob.findViewById(R.id.connected).performClick();
        // The start of the chat screen is only recorded; its intent must carry Bob's id, 2, as
        // userId.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sydato.chat.createchat.CreateChatByIdActivity", chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("userId", -1));
    }

    @Test
    public void incomingRequestsAreAcceptedOrDeclined() throws Exception {
        // Dee (4) invites Ada (1), in addition to Cy's invitation from start, which makes two
        // requests.
        backend.networking.addInvitation(4, 1);
        startScreen();
        List<String> shown = texts(attendees);
        assertTrue(shown.toString(), shown.contains("2 connection requests"));
        // The incoming-requests view is the attendees list's first child.
        IncomingRequestsView requests = (IncomingRequestsView) attendees.getChildAt(0);
        for (View request : Arrays.asList(requestRow(requests, "Cy Chen"), requestRow(requests, "Dee Dunn"))) {
            assertEquals(View.VISIBLE, request.findViewById(R.id.acceptAction).getVisibility());
        }
        requestRow(requests, "Cy Chen").findViewById(R.id.acceptAction).performClick();
        waitFor(() -> backend.networking.areConnected(3, 1));
        // Declining Dee leaves the invitation list empty, because Cy's request was accepted just
        // before.
        requestRow(requests, "Dee Dunn").findViewById(R.id.declineAction).performClick();
        waitFor(() -> backend.networking.invitations().isEmpty());
        waitFor(() -> !texts(attendees).toString().contains("connection request"));

        assertFalse(backend.networking.areConnected(4, 1));
        // Cy joins Bob among the connections after accepting.
        assertEquals(Arrays.asList("Bob Bell", "Cy Chen"), people(connections));
    }

    /**
     * Looks only at the direct children of R.id.requests and returns the first whose texts include
     * the name; it throws an AssertionError naming the person when none does.
     */
    private static View requestRow(IncomingRequestsView requests, String name) {
        android.view.ViewGroup rows = requests.findViewById(R.id.requests);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void suggestedConnectionsOpenConnectOrHide() throws Exception {
        startScreen();
        List<String> shown = texts(attendees);
        assertTrue(shown.toString(), shown.contains("Suggested connections"));
        // Dee's suggestion card must show "Robots", interest 1, which Ada also has.
        View dee = suggestionRow(attendees, "Dee Dunn");
        assertTrue(texts(dee).contains("Robots"));

        dee.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries Dee as a serialized User with id 4.
        assertEquals(4, ((User) profile.getSerializableExtra("user")).getId());

        dee.findViewById(R.id.connectAction).performClick();
        waitFor(() -> backend.networking.invitations().stream().anyMatch(i -> i[0] == 1 && i[1] == 4));

        // A long press opens a dialog whose positive button hides the suggestion; the section
        // title then goes, so Dee was the only suggestion.
        dee.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(attendees).contains("Suggested connections"));
    }

    /** The suggestion row (in the carousel) that shows the name. */
    private static View suggestionRow(View view, String name) {
        // Depth-first search for the first SuggestedConnectionRowView that shows the name; texts
        // returns nothing for hidden views, so hidden rows never match, and null comes back when
        // there is no match.
        if (view instanceof com.sydato.attendees.suggestedconnections.SuggestedConnectionRowView && texts(view).contains(name)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = suggestionRow(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void filterButtonShowsItsCheckWhileFiltersAreOn() throws Exception {
        startScreen();
        waitFor(() -> toolbar.getMenu().findItem(R.id.track_filter) != null);
        View filterButton = toolbar.getMenu().findItem(R.id.track_filter).getActionView();
        View check = filterButton.findViewById(com.sydato.ui.R.id.filterIconSelected);
        // Applied, then cleared within the same frame: the check goes with the filters; applied alone, it shows.
        for (boolean clearAtOnce : new boolean[]{true, false}) {
            filterButton.performClick();
            RecyclerView pills = ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.recyclerView);
            waitFor(() -> pills.getChildCount() == 2);
            for (int i = 0; i < pills.getChildCount(); i++) {
                if (texts(pills.getChildAt(i)).contains("Music")) {
                    pills.getChildAt(i).performClick();
                }
            }
            ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.applyFilters).performClick();
            if (clearAtOnce) {
                filterButton.performClick();
                ShadowDialog.getLatestDialog().findViewById(com.sydato.ui.R.id.resetFilters).performClick();
            }
            // Expects all four people after the reset, or only the two Music people.
            waitFor(() -> people(attendees).size() == (clearAtOnce ? 4 : 2));
            // The check mark must be visible exactly when the filter was left on.
            waitFor(() -> (check.getVisibility() == View.VISIBLE) != clearAtOnce);
        }
    }
}
