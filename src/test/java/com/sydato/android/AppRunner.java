/*
 * Drives the app under Robolectric for tests. useBackend points the API host at a running
 * BackendServer. startLauncher and openLink start activities as the system would, from the
 * manifest. waitFor pumps the main looper until a condition holds, and screen flattens the view
 * tree into text lines for assertions. The only shared state is the last launched controller,
 * which startLauncher closes before starting another.
 */
package com.sydato.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sydato.rest.Settings;
import com.sydato.stubs.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, on the backend stand-in, and reads its screen. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Points the app's API host setting (kept without a trailing slash) at the backend stand-in. */
    public static void useBackend(BackendServer backend) {
        // replaceFirst removes at most one trailing slash, so a url ending in one slash keeps
        // everything before it.
        Settings.setAPIHost(RuntimeEnvironment.getApplication(), backend.url().replaceFirst("/$", ""));
    }

    /**
     * Static, so it outlives a single test and lets the next startLauncher close it. Null until
     * the first launch.
     */
    private static ActivityController<? extends Activity> launched;

    /**
     * The activity that the manifest names as the launcher, created, started and resumed. The one
     * started before is closed first, so that an earlier test's pages hear no events.
     */
    public static Activity startLauncher() throws ClassNotFoundException {
        if (launched != null) {
            launched.close();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        launched = Robolectric.buildActivity(launcher, main);
        return launched.setup().get();
    }

    /**
     * Opens the address as a browser or mail app does: it starts the activity that the manifest
     * gives the address, which is returned.
     */
    public static Activity openLink(String address) throws ClassNotFoundException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        Activity opener = Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), view)
                .setup().get();
        // Robolectric lists what it started among the starts for a result too, which would hide those awaited.
        shadowOf(opener).getNextStartedActivityForResult();
        return opener;
    }

    /** Runs the main thread's work until the condition holds (at most a minute). */
    public static void waitFor(BooleanSupplier condition) {
        // The one-minute deadline is wall-clock time and is checked only after the condition. A
        // condition that is already true therefore never times out.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // Each round advances the looper's clock by 20 ms and runs whatever falls due. It then
            // sleeps 20 ms of real time so that work on other threads can post its results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the screen shows: each visible text and control, one a line. */
    public static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // Returning here skips the whole subtree, so no child of a view that is not visible is
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String kind = view.getClass().getSimpleName();
        // A text view with text is listed by its text. Only a view without such text falls back to
        // its content description, and only if it is clickable; for example, an ImageButton
        // described as Back gives ImageButton: Back.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(kind + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            lines.add(kind + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
