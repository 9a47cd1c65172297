/*
 * Sets up schedule tests. It builds a guide document as JSON text, installs it through GuideSet
 * and makes it the app-wide open guide, then starts under Robolectric whatever screen the app
 * asked for. Screens started here stay in a shared list until closeScreens tears them down.
 * Lookups find a day's list among the schedule pager's child fragments, and a row in it by its
 * title text. Waiting is handed to CheckIn, which runs the main thread's queue.
 */
package com.sydato.android.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;

import com.sydato.android.AppRunner;
import com.sydato.android.session_verification.CheckIn;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;

import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.android.controller.ActivityController;

/** A downloaded guide with a schedule, and waiting for the schedule's background loads. */
final class ScheduleTesting {

    /**
     * The id of the default guide; its product identifier is "conf" with no suffix.
     */
    static final int GUIDE_ID = 7;
    /**
     * Static, so the list spans tests until closeScreens empties it.
     */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private ScheduleTesting() {
    }

    /** A row of table GUIDE_EVENT on the given day. */
    static String session(long id, String name, LocalDate day, String start, String end, String tracks, String extra) {
        // Text values go in unescaped, so name, tracks and times must hold no quotes or
        // backslashes. Extra is appended after TRACK_IDS as it is, so it must be empty or begin
        // with a comma. Times take the form of the ISO date, a space, then start or end, such as
        // the day followed by "09:00".
        return "{\"_id\":" + id + ",\"NAME\":\"" + name + "\",\"DESCRIPTION\":\"About " + name + "\","
                + "\"START_TIME\":\"" + day + " " + start + "\",\"END_TIME\":\"" + day + " " + end + "\","
                + "\"LOCATION_ID\":1,\"TRACK_IDS\":\"" + tracks + "\"" + extra + "}";
    }

    /** Installs guide 7, its days from first to last, with the given GUIDE_EVENT rows, and makes it the open guide. */
    static Guide installGuide(LocalDate first, LocalDate last, String... sessions) throws Exception {
        return installGuide(GUIDE_ID, null, first, last, sessions);
    }

    /** Installs a guide of the id whose menu's one item opens the address (none when null), and makes it the open guide. */
    static Guide installGuide(int id, String menuItem, LocalDate first, LocalDate last, String... sessions) throws Exception {
        // The GUIDE and GUIDE_MENU_ITEM tables appear only when a menu address is given. The text
        // ends in a comma so that the track table can follow it.
        String menu = menuItem == null ? "" : "\"GUIDE\":[{\"_id\":" + id + ",\"NAME\":\"Conf\"}],"
                + "\"GUIDE_MENU_ITEM\":[{\"_id\":1,\"NAME\":\"My Schedule\",\"URL\":\"" + menuItem + "\",\"PURPOSE\":\"schedule\",\"RANK\":0}],";
        // Guides other than the default get "conf" plus their id as product identifier, which
        // keeps the identifiers distinct. The summary's start and end dates set the schedule's
        // days, in UTC. Every session's LOCATION_ID 1 points at the one location.
        String document = "{\"id\":" + id + ",\"productIdentifier\":\"conf" + (id == GUIDE_ID ? "" : id) + "\",\"name\":\"Conf\",\"version\":1,"
                + "\"summary\":{\"timezone\":\"UTC\",\"startDate\":\"" + first + "\",\"endDate\":\"" + last + "\"},"
                + "\"tables\":{" + menu + "\"GUIDE_TRACK\":[{\"_id\":1,\"NAME\":\"Design\",\"COLOR\":\"#FF0000\"},"
                + "{\"_id\":2,\"NAME\":\"Business\",\"COLOR\":\"#0000FF\"}],"
                + "\"GUIDE_LOCATION\":[{\"_id\":1,\"NAME\":\"Hall A\"}],"
                + "\"GUIDE_EVENT\":[" + String.join(",", sessions) + "]}}";
        Guide guide = GuideSet.get().install(document);
        // Both globals are set from the installed guide, so app code that reads them sees this
        // guide.
        GlobalsUtil.GUIDE = guide;
        GlobalsUtil.GUIDE_ID = guide.getGuideId();
        return guide;
    }

    /** A screen to start the app's screens from. */
    static Activity host() {
        // setup takes the plain activity through create, start and resume, so it can start other
        // screens.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity that the app last asked to start. */
    static Activity startNext() {
        // Returns null when nothing has been started since the last take, and the next line then
        // throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built with the app's own intent so the screen sees its extras. It is recorded so
            // closeScreens can end it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Closes the screens that startNext opened, so that their listeners of app-wide messages go
     * with them rather than hear the next test's.
     */
    static void closeScreens() {
        for (ActivityController<? extends Activity> controller : STARTED) {
            // Follows the lifecycle order down to destroy.
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** The list of the shown day of a schedule screen. */
    static RecyclerView dayList(Activity activity, LocalDate day) {
        // The first fragment is the pager's host, and its child fragments are the day pages, each
        // carrying its date in the "date" argument. Only pages already created are seen.
        Fragment container = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : container.getChildFragmentManager().getFragments()) {
            if (day.equals(page.requireArguments().getSerializable("date"))) {
                return page.requireView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no list of " + day);
    }

    /** The row of the day's list that shows the session of this title. */
    static View row(Activity activity, LocalDate day, String title) {
        RecyclerView list = dayList(activity, day);
        // Only rows currently laid out are children, so a title scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.eventTitle);
            if (title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Whether the screen shows a text or a control so described. */
    static boolean shows(Activity activity, String text) {
        // A screen line must end in a colon, a space and exactly the text.
        return AppRunner.screen(activity).stream().anyMatch(line -> line.endsWith(": " + text));
    }

    /** Runs the main thread's queue until the condition holds (background loads post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        CheckIn.waitFor(condition);
    }

    /** Runs what the main thread has queued, frames (layout passes) included. */
    static void idle() {
        CheckIn.idle();
    }
}
