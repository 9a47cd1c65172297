package com.sydato.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydato.android.AppRunner;
import com.sydato.android.util.AppStateUtil;
import com.sydato.models.User;
import com.sydato.stubs.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Chat tests' set-up: the backend stand-in with two users, the first signed in on the app. */
public final class ChatTesting {

    public static final int ADA = 12;
    public static final int GRACE = 34;

    private ChatTesting() {
    }

    public static BackendServer startBackendSignedInAsAda() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        backend.chat.addUser(ADA, "Ada", "Lovelace", null);
        backend.chat.addUser(GRACE, "Grace", "Hopper", null);
        User ada = new User(ADA, "Ada", "Lovelace", "ada@example.com", null);
        AppStateUtil.onUserSignedIn(backend.signIn(ADA), ada, RuntimeEnvironment.getApplication());
        return backend;
    }

    public static void stop(BackendServer backend) throws Exception {
        AppStateUtil.onUserSignedOut(RuntimeEnvironment.getApplication());
        backend.stop();
    }

    /**
     * Runs the main looper, letting the app's clock go on as time passes, until {@code condition}
     * holds; fails after 30 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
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
