/*
 * Helpers shared by the home tests: start brings up a BackendServer, points the app at it and
 * publishes guides given as JSON strings. guide and document build those strings, and waitFor
 * polls a condition while draining the main looper. Tests call start before using the app and stop
 * the server themselves afterwards.
 */
package com.sydato.android.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydato.android.AppRunner;
import com.sydato.stubs.BackendServer;

import java.util.function.BooleanSupplier;

/** Guides for the home tests, as the backend stand-in is given them and as they are downloaded. */
final class HomeData {

    /** A guide that its passphrase "members" locks. */
    static final String JAZZ_CLUB = guide(4, "Jazz Club", "members");

    /**
     * Never instantiated; only the static helpers are used.
     */
    private HomeData() {
    }

    /** Starts the backend stand-in with these guides published, and points the app at it. */
    static void start(BackendServer backend, String... guides) throws Exception {
        // The server is started before the app is pointed at it and before any guide is published.
        backend.start();
        AppRunner.useBackend(backend);
        for (String guide : guides) {
            backend.guides.publish(guide);
        }
    }

    /** A guide of the app's own space as the backend stand-in publishes it; a passphrase locks it. */
    static String guide(int id, String name, String passphrase) {
        // productIdentifier is "guide" plus the id; the passphrase field is written only when
        // non-null, so null gives a public guide.
        return "{\"id\": " + id + ", \"productIdentifier\": \"guide" + id + "\", \"name\": \"" + name + "\","
                + " \"description\": \"All about " + name + ".\", \"version\": 1, \"spaces\": [\"guidebook\"],"
                + " \"venue\": {\"name\": \"Town Hall\", \"latitude\": 52.1, \"longitude\": 4.3},"
                + (passphrase != null ? " \"passphrase\": \"" + passphrase + "\"," : "")
                + " \"summary\": {\"location\": \"Town Hall\", \"startDate\": \"2030-03-05\"}}";
    }

    /** A downloaded guide's document, as GuideSet installs it. */
    static String document(int id, String name) {
        // Like guide but without venue, description or passphrase.
        return "{\"id\": " + id + ", \"productIdentifier\": \"guide" + id + "\", \"name\": \"" + name + "\","
                + " \"version\": 1, \"spaces\": [\"guidebook\"], \"summary\": {\"location\": \"Town Hall\"}}";
    }

    /** Runs the main looper until the condition holds (the backend and the camera work on threads of their own), for up to 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20 seconds in nanoseconds; nanoTime is monotonic, so clock changes cannot shorten or
        // stretch the wait.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < deadline) {
            // Idling first lets callbacks posted by background work reach the views before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives the other threads time to post their work.
            Thread.sleep(10);
        }
        // An AssertionError makes a timeout fail the test like any failed assertion.
        throw new AssertionError("timed out");
    }
}
