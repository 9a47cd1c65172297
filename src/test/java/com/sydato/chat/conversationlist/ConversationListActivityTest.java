/*
 * Drives ConversationListActivity, the inbox, against the backend with Ada signed in. One test
 * builds two channels, checks that both last messages show and that an unread conversation is
 * drawn differently, then opens one. The other test starts with no channels and checks that the
 * empty state's button opens the attendees of the guide set in GlobalsUtil.GUIDE_ID.
 */
package com.sydato.chat.conversationlist;

import static com.sydato.chat.ChatTesting.ADA;
import static com.sydato.chat.ChatTesting.ALAN;
import static com.sydato.chat.ChatTesting.GRACE;
import static com.sydato.chat.ChatTesting.openedConversation;
import static com.sydato.chat.ChatTesting.row;
import static com.sydato.chat.ChatTesting.shows;
import static com.sydato.chat.ChatTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sydato.attendees.AttendeesActivity;
import com.sydato.chat.ChatTesting;
import com.sydato.chat.R;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;
import com.sydato.ui.component.SpaceAwareEmptyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = ChatTesting.startBackendSignedInAsAda();
    }

    @After
    public void tearDown() throws Exception {
        // GUIDE_ID is a static that one test sets, so it is reset to keep later tests unaffected.
        GlobalsUtil.GUIDE_ID = 0;
        ChatTesting.stop(backend);
    }

    private Activity open() {
        return Robolectric.buildActivity(ConversationListActivity.class,
                ConversationListActivity.makeIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void listsTheConversationsWithTheirLastMessageAndUnreadMarkAndOpensOne() throws Exception {
        // Alan's conversation ends with Ada's own reply, while Grace's ends with a message Ada
        // hasn't read, which gives the two rows different name typefaces.
        String alan = backend.chat.openChannel(ADA, ALAN);
        backend.chat.sendMessage(alan, ALAN, "Hello");
        backend.chat.sendMessage(alan, ADA, "Thanks!");
        String grace = backend.chat.openChannel(ADA, GRACE);
        backend.chat.sendMessage(grace, GRACE, "See you at 3");

        Activity activity = open();
        waitUntil("both conversations show", () -> shows(activity, "See you at 3") && shows(activity, "Thanks!"));
        // With channels present, the empty state must stay gone.
        assertEquals(activity.findViewById(R.id.chatEmptyState).getVisibility(), View.GONE);
        // Grace's message is not read yet, Ada wrote the last one to Alan.
        assertNotEquals(((TextView) row(activity, "Grace Hopper").findViewById(R.id.channelFriendlyName)).getTypeface(),
                ((TextView) row(activity, "Alan Turing").findViewById(R.id.channelFriendlyName)).getTypeface());

        row(activity, "Grace Hopper").performClick();
        // Opening from the inbox must pass Grace's channel sid and the
        // "notification_center_messages" context.
        openedConversation(activity, grace, "notification_center_messages");
    }

    @Test
    public void withoutConversationsTheButtonGoesToTheGuidesAttendees() throws Exception {
        // The empty state's button must carry this guide id to AttendeesActivity, read back as a
        // long extra.
        GlobalsUtil.GUIDE_ID = 7;
        Activity activity = open();
        SpaceAwareEmptyState empty = activity.findViewById(R.id.chatEmptyState);
        waitUntil("the empty state shows", () -> empty.getVisibility() == View.VISIBLE);

        empty.getButton().performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttendeesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7L, opened.getLongExtra("guideId", 0));
    }
}
