package com.sydato.attendees;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sydato.android.AppRunner;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.models.User;
import com.sydato.module_common.GuideParams;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A guide ("conf", id 7) whose attendees are Ada (the signed-in user), Bob (connected with Ada),
 * Cy (has invited Ada) and Dee; on the backend stand-in. Its menu: a website, then the attendees ("People").
 */
public final class NetworkingTestData {
    /**
     * Only Ada has an appProfile, so only her row shows "Engineer, ACME"; her interest is 1.
     */
    public static final String ADA = "{\"id\":1,\"firstName\":\"Ada\",\"lastName\":\"Lovelace\",\"legacyUserId\":\"u1\","
            + "\"appProfile\":{\"position\":\"Engineer\",\"company\":\"ACME\"},\"interests\":[1]}";
    /**
     * Bob and Cy have interest 2 (Music) and Dee has interest 1 (Robots), which the filter tests
     * rely on.
     */
    public static final String BOB = "{\"id\":2,\"firstName\":\"Bob\",\"lastName\":\"Bell\",\"legacyUserId\":\"u2\",\"interests\":[2]}";
    public static final String CY = "{\"id\":3,\"firstName\":\"Cy\",\"lastName\":\"Chen\",\"legacyUserId\":\"u3\",\"interests\":[2]}";
    public static final String DEE = "{\"id\":4,\"firstName\":\"Dee\",\"lastName\":\"Dunn\",\"legacyUserId\":\"u4\",\"interests\":[1]}";

    private NetworkingTestData() {
    }

    public static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        for (String attendee : new String[]{ADA, BOB, CY, DEE}) {
            backend.networking.addAttendee("conf", attendee);
        }
        backend.networking.addInterest("conf", "{\"id\":1,\"name\":\"Robots\",\"color\":\"#FF8800\"}");
        backend.networking.addInterest("conf", "{\"id\":2,\"name\":\"Music\",\"color\":\"#0088FF\"}");
        // Ada and Bob start connected, and Cy (3) has a pending invitation to Ada (1).
        backend.networking.connect(1, 2);
        backend.networking.addInvitation(3, 1);
        backend.networking.signIn("token-ada", 1);

        // RANK orders the menu: the website first, then "People", the item whose PURPOSE is
        // Attendees.
        GlobalsUtil.GUIDE = GuideSet.get().install("{\"id\":7,\"productIdentifier\":\"conf\",\"name\":\"Conf\",\"version\":1,"
                + "\"tables\":{\"GUIDE_MENU_ITEM\":[{\"_id\":2,\"NAME\":\"Website\",\"URL\":\"https://example.org\",\"RANK\":0},{\"_id\":1,\"NAME\":\"People\",\"URL\":\"gb://guide/7/attendees\","
                + "\"PURPOSE\":\"Attendees\",\"RANK\":1}]}}");
        GlobalsUtil.GUIDE_ID = 7;
        // Ada is the current user, which is why her own profile shows no actions.
        GlobalsUtil.CURRENT_USER = new Gson().fromJson(ADA, User.class);
        BaseSessionState.getInstance().setData("JWT token-ada");
        return backend;
    }

    public static Intent attendeesIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendeesActivity.class);
        // The guide id, 7, travels to the screen as GuideParams extras.
        new GuideParams(7).setAsExtras(intent);
        return intent;
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of wall time; each round sleeps 10 ms and then runs 20 ms of
        // looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Once the condition holds, another 100 ms of looper time runs the work that follows from
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The people that a list holds, in order (shown or scrolled away). */
    public static List<String> people(RecyclerView list) {
        List<String> people = new ArrayList<>();
        // Reads the adapter's items rather than its views, so rows scrolled off screen still
        // count; items without an attendee are skipped.
        for (AttendeeAdapterItem item : ((AttendeesAdapter) list.getAdapter()).getAllItems()) {
            if (item.getAttendee() != null) {
                people.add(item.getAttendee().getName(list.getContext()));
            }
        }
        return people;
    }

    /** The row of the list that shows the person, scrolled into view. */
    public static View row(RecyclerView list, String name) throws InterruptedException {
        List<AttendeeAdapterItem> items = ((AttendeesAdapter) list.getAdapter()).getAllItems();
        int position = -1;
        // The last matching item wins; when none matches, position stays -1 and the wait below
        // times out.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAttendee() != null && name.equals(items.get(i).getAttendee().getName(list.getContext()))) {
                position = i;
            }
        }
        // Copied into an effectively final local so the lambda can use it.
        int found = position;
        list.scrollToPosition(found);
        waitFor(() -> list.findViewHolderForAdapterPosition(found) != null);
        return list.findViewHolderForAdapterPosition(found).itemView;
    }

    /** The texts that a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that isn't VISIBLE contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Gives guide 7 a menu of its feed ("News"), opens the guide on it and returns the feed's list once it holds the cards. */
    public static RecyclerView openFeed(int cards) throws Exception {
        // Reinstalls guide 7 with a single News menu item, replacing the menu that start
        // installed.
        GlobalsUtil.GUIDE = GuideSet.get().install("{\"id\":7,\"productIdentifier\":\"conf\",\"name\":\"Conf\",\"version\":1,"
                + "\"tables\":{\"GUIDE_MENU_ITEM\":[{\"_id\":1,\"NAME\":\"News\",\"URL\":\"gb://guide/7/feed\",\"RANK\":0}]}}");
        ContainerActivity guide = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.makeIntent(RuntimeEnvironment.getApplication(), 7L)).setup().get();
        // Waits until the container shows the feed list and its adapter holds exactly the given
        // number of cards.
        waitFor(() -> guide.findViewById(com.sydato.android.R.id.feedList) != null
                && ((RecyclerView) guide.findViewById(com.sydato.android.R.id.feedList)).getAdapter().getItemCount() == cards);
        return guide.findViewById(com.sydato.android.R.id.feedList);
    }

    /** The list's row at the position, scrolled into view. */
    public static View card(RecyclerView list, int position) throws InterruptedException {
        // Scrolling binds the row; until then findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
