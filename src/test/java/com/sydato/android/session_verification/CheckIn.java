package com.sydato.android.session_verification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sydato.android.AppRunner;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.stubs.BackendServer;
import com.sydato.util.router.UriLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A downloaded guide with a session, its attendance manager signed in, on the backend stand-in. */
public final class CheckIn {

    public static final int GUIDE_ID = 41;
    static final String PRODUCT = "expo";
    static final long SESSION_ID = 3;
    static final int MANAGER = 17;

    public final BackendServer backend = new BackendServer();

    public CheckIn() throws Exception {
        backend.start();
        AppRunner.useBackend(backend);
        // GUIDE_ID, PRODUCT and SESSION_ID are embedded here, so the one GUIDE_EVENT row has the
        // same id as the sessionId in the address that launch builds.
        String guide = "{\"id\":" + GUIDE_ID + ",\"productIdentifier\":\"" + PRODUCT + "\",\"name\":\"Expo\","
                + "\"version\":1,\"tables\":{\"GUIDE_EVENT\":[{\"_id\":" + SESSION_ID + ",\"NAME\":\"Keynote\","
                + "\"START_TIME\":\"2026-12-15 09:00\",\"END_TIME\":\"2026-12-15 10:00\"}]}}";
        backend.guides.publish(guide);
        GuideSet.get().install(guide);
        backend.permissions.grant(GUIDE_ID, MANAGER, "GUIDE_VERIFY_ATTENDEE");
        // The session data is "JWT " followed by the token issued for MANAGER, the user granted
        // GUIDE_VERIFY_ATTENDEE above.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(MANAGER));
    }

    /** Opens the guide's address (as the session's tools do) and starts the screen it asks for. */
    Activity open(String module) throws Exception {
        return launch(module).get();
    }

    /** As {@link #open}, keeping the screen's controller (to leave the screen and return to it). */
    ActivityController<? extends Activity> launch(String module) throws Exception {
        // The host is a bare Activity that only serves as the context for the launch; Robolectric
        // records the start it requests instead of running it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UriLauncher.launch("gb://guide/" + GUIDE_ID + "/" + module + "/?sessionId=" + SESSION_ID, host);
        return startNextController();
    }

    /** Starts the activity that the app last asked to start. */
    public static Activity startNext() throws ClassNotFoundException {
        return startNextController().get();
    }

    private static ActivityController<? extends Activity> startNextController() throws ClassNotFoundException {
        // This takes and removes the oldest recorded start; when none was recorded it returns null
        // and the next line fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building with the same intent passes its extras to the activity; setup runs it through
        // to resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /**
     * Shared by every follow call; an entry leaves only once its activity is finishing.
     */
    private static final List<ActivityController<?>> followed = new ArrayList<>();

    /**
     * Waits until the app asks to start a screen of the type (skipping others), and starts it; the
     * screens started so that have finished close first, as Android closes them.
     */
    public static <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Recorded starts of other classes are consumed and dropped for good; once found[0] is
            // set, later polls stop draining.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        // The predicate tears down each finishing controller; destroy returns the controller,
        // which is non-null, so that entry is removed.
        followed.removeIf(started -> started.get().isFinishing() && started.pause().stop().destroy() != null);
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        followed.add(controller);
        idle();
        return controller.get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each of 10 ms real sleep and 20 ms of looper time, so about five
        // seconds of waiting.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The condition is checked once more, so a condition that becomes true during the last
        // idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle() {
        // Advances the main looper's clock by 20 ms, running the tasks that fall due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
