/*
 * Drives CreateChatByIdActivity, which is started with another user's id, a chat context and an
 * optional guide id. With a registered user it must create the channel on the backend, open
 * ConversationActivity with the context and guide id, and finish. With an id the backend refuses,
 * it must finish with an error toast and open nothing.
 */
package com.sydato.chat.createchat;

import static com.sydato.chat.ChatTesting.ADA;
import static com.sydato.chat.ChatTesting.GRACE;
import static com.sydato.chat.ChatTesting.openedConversation;
import static com.sydato.chat.ChatTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydato.chat.ChatTesting;
import com.sydato.chat.R;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateChatByIdActivityTest {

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
    public void createsTheChannelOnTheBackendAndOpensIt() throws Exception {
        // The arguments are Grace's id, the "attendees" context and guide id 7, which must all
        // reach the opened conversation.
        Activity activity = Robolectric.buildActivity(CreateChatByIdActivity.class, CreateChatByIdActivity.Companion
                .getIntent(RuntimeEnvironment.getApplication(), GRACE, "attendees", 7)).setup().get();
        // peekNextStartedActivity leaves the intent queued, so openedConversation can still take
        // it.
        waitUntil("the conversation opens", () -> shadowOf(activity).peekNextStartedActivity() != null);

        // openChannel for a pair that already has a channel is relied on to return the same sid,
        // the one the activity created.
        Intent opened = openedConversation(activity, backend.chat.openChannel(ADA, GRACE), "attendees");
        assertEquals(7, opened.getIntExtra("guideId", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChannelTheBackendRefusesClosesWithAnError() throws Exception {
        // User 99 is not registered on the backend, so creating the channel fails; the guide id is
        // null.
        Activity activity = Robolectric.buildActivity(CreateChatByIdActivity.class, CreateChatByIdActivity.Companion
                .getIntent(RuntimeEnvironment.getApplication(), 99, "attendees", null)).setup().get();
        waitUntil("the screen closes", activity::isFinishing);

        // No intent may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN), ShadowToast.getTextOfLatestToast());
    }
}
