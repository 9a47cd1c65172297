/*
 * Shared set-up and checks for the chat tests. startBackendSignedInAsAda starts a BackendServer
 * and points the app at it with AppRunner.useBackend. It then registers three users and signs the
 * first in through AppStateUtil. Tests call it in set-up and call stop in tear-down, which signs
 * out before the server stops. The other helpers read the screen and the intents the activity
 * started, and waitUntil pumps the main looper until the app has caught up with backend events.
 */
package com.sydato.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.AppRunner;
import com.sydato.android.util.AppStateUtil;
import com.sydato.chat.conversation.ConversationActivity;
import com.sydato.models.User;
import com.sydato.stubs.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Chat tests' set-up: the backend stand-in with two users, the first signed in on the app. */
public final class ChatTesting {

    /**
     * User ids registered on the backend; tests pass them to openChannel, sendMessage, typing and
     * removeMember, and ADA is the signed-in user.
     */
    public static final int ADA = 12;
    public static final int GRACE = 34;
    public static final int ALAN = 56;

    private ChatTesting() {
    }

    /**
     * The users are added after useBackend, and the app is told of Ada's sign-in last, so every
     * screen started afterwards acts as Ada against a backend that already knows all three users.
     */
    public static BackendServer startBackendSignedInAsAda() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        backend.chat.addUser(ADA, "Ada", "Lovelace", null);
        backend.chat.addUser(GRACE, "Grace", "Hopper", null);
        backend.chat.addUser(ALAN, "Alan", "Turing", null);
        User ada = new User(ADA, "Ada", "Lovelace", "ada@example.com", null);
        // What backend.signIn(ADA) returns, together with a local User carrying the same id and
        // name as the registered Ada, is handed to the app state.
        AppStateUtil.onUserSignedIn(backend.signIn(ADA), ada, RuntimeEnvironment.getApplication());
        return backend;
    }

    public static void stop(BackendServer backend) throws Exception {
        // Signs the app out first, then stops the server.
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
        backend.stop();
    }

    /** Whether a visible text of the screen ends with {@code text}. */
    public static boolean shows(Activity activity, String text) {
        // Matches the end of a line because screen lines carry a view prefix, as in
        // "ChatBubbleTextView: Hi Grace", which shows("Hi Grace") matches.
        return AppRunner.screen(activity).stream().anyMatch(line -> line.endsWith(text));
    }

    /** The inbox row of the conversation with {@code name}. */
    public static View row(Activity activity, String name) {
        // Checks the conversationRecyclerView id first and falls back to conversationList, so one
        // helper serves the inbox and the search screen. Only children that are currently laid out
        // are searched, so a row off screen ends in the AssertionError.
        ViewGroup list = activity.findViewById(R.id.conversationRecyclerView) != null
                ? activity.findViewById(R.id.conversationRecyclerView) : activity.findViewById(R.id.conversationList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowName = list.getChildAt(i).findViewById(R.id.channelFriendlyName);
            if (rowName.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row of " + name);
    }

    /** The conversation that the screen opened: checks its channel and chat context. */
    public static Intent openedConversation(Activity activity, String channelSid, String chatContext) {
        // Takes the next started intent off Robolectric's queue, so each call checks a different
        // launch.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(channelSid, opened.getStringExtra("channelSid"));
        assertEquals(chatContext, opened.getStringExtra("chatContext"));
        return opened;
    }

    /**
     * Runs the main looper, letting the app's clock go on as time passes, until {@code condition}
     * holds; fails after 30 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The 30 s deadline is wall-clock time. Each round moves the main looper's clock 20 ms
        // with idleFor, then sleeps 20 ms of real time so the backend's threads can answer. A
        // condition that is already true still costs one idle step.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting until " + what);
    }
}
