/*
 * Shared setup and UI helpers for the meeting-form tests. start and stop bracket each test around
 * a backend and reset the global user, session and guide that openGuide and signIn set, so nothing
 * carries over between tests in the same process. openGuide installs a guide with two locations
 * and makes it current, and openForm builds the form for it. The remaining helpers type, tap, look
 * for text after draining the main looper, read the local store and wait for the background sync.
 */
package com.sydato.android.schedule.adhoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleUtil;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.SchedulePersistence;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A downloaded guide, opened as the guide's screens open it, and helpers for the meeting form. */
final class MeetingFixture {

    private MeetingFixture() {
    }

    /** Starts the backend stand-in and points the app at it. */
    static void start(BackendServer backend) throws Exception {
        backend.start();
        AppRunner.useBackend(backend);
    }

    /** Forgets the guide and the user, and stops the backend stand-in. */
    static void stop(BackendServer backend) throws Exception {
        // These statics outlive a test in the same JVM, so each is reset here; GUIDE_ID returns to
        // 0, not to a guide's id.
        GlobalsUtil.CURRENT_USER = null;
        BaseSessionState.getInstance().setData(null);
        GlobalsUtil.GUIDE = null;
        GlobalsUtil.GUIDE_ID = 0;
        backend.stop();
    }

    static Guide openGuide() throws Exception {
        // Location _id 1 has a name and a description, and _id 2 has only a name; the picker test
        // relies on these ids and names, and shows() finds the guide by its name field.
        Guide guide = GuideSet.get().install("{\"id\": 7, \"productIdentifier\": \"expo-2026\","
                + " \"name\": \"Expo 2026\", \"version\": 1, \"tables\": {\"GUIDE_LOCATION\": ["
                + "{\"_id\": 1, \"NAME\": \"Main Hall\", \"DESCRIPTION\": \"Ground floor\"},"
                + "{\"_id\": 2, \"NAME\": \"Room 101\"}]}}");
        GlobalsUtil.GUIDE = guide;
        GlobalsUtil.GUIDE_ID = guide.getGuideId();
        return guide;
    }

    /** Signs the user in on the phone and at the backend. */
    static void signIn(BackendServer backend, User user) {
        GlobalsUtil.CURRENT_USER = user;
        // The session data is the backend's token for this user's id, prefixed with "JWT ", so the
        // phone and the backend agree on who is signed in.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(user.getId()));
    }

    /** An attendee of the guide, as the attendee list serves it. */
    static void addAttendee(BackendServer backend, int id, String firstName, String lastName) {
        // The names go into the JSON text unescaped, so they must contain no quote or backslash.
        backend.networking.addAttendee("expo-2026",
                "{\"id\": " + id + ", \"firstName\": \"" + firstName + "\", \"lastName\": \"" + lastName + "\"}");
    }

    /** Lets the main thread run until the condition holds, as background work finishes. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted
        // callbacks run. The condition is checked at least once before the deadline can end the
        // loop.
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The new meeting form of the guide, as the schedule opens it. */
    static CreateAdHocEventActivity openForm(Guide guide) {
        // setup() runs the form through create, resume and visible, so its views and listeners
        // exist before tests type into them.
        return Robolectric.buildActivity(CreateAdHocEventActivity.class,
                CreateAdHocEventActivity.makeIntent(RuntimeEnvironment.getApplication(), guide.getGuideId()))
                .setup().get();
    }

    /** The row of a picker's list that shows the name. */
    static View row(Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Only rows the RecyclerView has laid out are children, so a row scrolled off screen is
        // not found; every row needs an R.id.name TextView or the cast fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps an item of the screen's toolbar menu, as the user does. */
    static boolean tapToolbarItem(Activity activity, int itemId) {
        // Idling first lets queued menu updates run, so the item's enabled state is current;
        // performIdentifierAction returns false for a missing or disabled item.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Whether the screen shows this text (after what is queued on the main thread ran). */
    static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // A line matches only if it ends with ": " followed by the whole text, so part of a view's
        // text does not count.
        return AppRunner.screen(activity).stream().anyMatch(line -> line.endsWith(": " + text));
    }

    static List<AdHocScheduleItem> storedMeetings() {
        // Loads every ad hoc item in the app's local database; tests that call get(0) expect that
        // item to be the only one or the first saved.
        return SchedulePersistence.getSession(RuntimeEnvironment.getApplication())
                .getAdHocScheduleItemDao().loadAll();
    }

    /** Waits for the background sync that saving started. */
    static void awaitSync() throws InterruptedException {
        // The sync thread is found by its name. If it has already ended or never started, nothing
        // is joined and the method returns at once. Each join waits at most 10 seconds and does
        // not fail on timeout.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (AdHocScheduleUtil.SYNC_THREAD_NAME.equals(thread.getName())) {
                thread.join(10_000);
            }
        }
    }
}
