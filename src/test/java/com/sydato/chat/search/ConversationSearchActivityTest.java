/*
 * Drives ConversationSearchActivity with conversations to Alan and Grace. Typing in the search
 * field filters rows by the other member's name, and a tap opens the conversation with the
 * "profile_search" context and finishes the search. The second test checks that a row reused for
 * another conversation shows no stale last message when the new one can't be loaded.
 */
package com.sydato.chat.search;

import static com.sydato.chat.ChatTesting.ADA;
import static com.sydato.chat.ChatTesting.ALAN;
import static com.sydato.chat.ChatTesting.GRACE;
import static com.sydato.chat.ChatTesting.openedConversation;
import static com.sydato.chat.ChatTesting.row;
import static com.sydato.chat.ChatTesting.shows;
import static com.sydato.chat.ChatTesting.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.sydato.chat.ChatTesting;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationSearchActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = ChatTesting.startBackendSignedInAsAda();
    }

    @After
    public void tearDown() throws Exception {
        ChatTesting.stop(backend);
    }

    @Test
    public void filtersByTheOtherMembersNameAndOpensThePick() throws Exception {
        backend.chat.sendMessage(backend.chat.openChannel(ADA, ALAN), ALAN, "Hello");
        String grace = backend.chat.openChannel(ADA, GRACE);
        backend.chat.sendMessage(grace, GRACE, "See you at 3");
        Activity activity = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        // Rows first show all conversations, found by the other member's full name.
        waitUntil("all conversations show", () -> shows(activity, "Alan Turing") && shows(activity, "Grace Hopper"));

        ((EditText) activity.findViewById(com.sydato.ui.R.id.searchEditText)).setText("hop");
        // "hop" matches Hopper but not Turing. Grace's last message must show too.
        waitUntil("only Grace's conversation shows", () -> !shows(activity, "Alan Turing") && shows(activity, "See you at 3"));

        row(activity, "Grace Hopper").performClick();
        openedConversation(activity, grace, "profile_search");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowThatTheFilterGivesToAnotherConversationDropsItsLastMessage() throws Exception {
        backend.chat.sendMessage(backend.chat.openChannel(ADA, GRACE), GRACE, "See you at 3");
        // The 5 ms pause gives Alan's message a later time than Grace's, so Alan's conversation
        // takes the first row.
        Thread.sleep(5);
        backend.chat.sendMessage(backend.chat.openChannel(ADA, ALAN), ALAN, "Hello");
        Activity activity = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        // Both last messages must load while the backend is still up.
        waitUntil("both conversations show", () -> shows(activity, "Hello") && shows(activity, "See you at 3"));

        // Offline, Grace's conversation takes the first row (Alan's) and can't load its last message.
        backend.stop();
        ((EditText) activity.findViewById(com.sydato.ui.R.id.searchEditText)).setText("hop");
        // After filtering, Grace's conversation is bound to the row that held Alan's, and her last
        // message can't be fetched offline.
        waitUntil("only Grace's conversation shows", () -> !shows(activity, "Alan Turing") && shows(activity, "Grace Hopper"));
        // The row must not keep Alan's "Hello" from its earlier binding.
        assertFalse(shows(activity, "Hello"));
    }
}
