/*
 * Tests the leaderboard of the guide "conf" with points set up on the stub: the top three fill one
 * podium header row, and the others get a row each. The signed-in player's row is bold and
 * link-coloured. Tapping the how-to button and then the own row queues two modals that open one
 * after the other. A second test shows the feed's leaderboard snapshot card with its top scorers
 * and likes, and follows its button to the leaderboard.
 */
package com.sydato.android.leaderboard;

import static com.sydato.attendees.NetworkingTestData.texts;
import static com.sydato.attendees.NetworkingTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.attendees.NetworkingTestData;
import com.sydato.module_common.GuideParams;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The leaderboard of the guide "conf"; Dee (fourth) is signed in. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {
    /**
     * A new stub for each test, started by NetworkingTestData and stopped in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = NetworkingTestData.start();
        // The session belongs to player 4, the one whose row the test expects to be marked as its
        // own.
        BaseSessionState.getInstance().setData("JWT " + backend.signIn(4));
        GlobalsUtil.CURRENT_USER = new Gson().fromJson(NetworkingTestData.DEE, com.sydato.models.User.class);
        // Each action has a point value, so scores follow from counts: a photo is 10, a comment is
        // 5.
        backend.leaderboard.setPointValue("conf", "Post a photo", 10);
        backend.leaderboard.setPointValue("conf", "Comment", 5);
        String[] players = {NetworkingTestData.ADA, NetworkingTestData.BOB, NetworkingTestData.CY, NetworkingTestData.DEE,
                "{\"id\":5,\"firstName\":\"Eve\",\"lastName\":\"Ek\"}"};
        for (String player : players) {
            backend.leaderboard.addPlayer("conf", player);
        }
        // Each pair is a player id and a photo count. Player 1 gets 3 × 10 = 30, player 2 gets 20,
        // player 3 gets 10, player 4 gets one comment for 5, and player 5 earns nothing, so 0.
        int[][] earned = {{1, 3}, {2, 2}, {3, 1}};
        for (int[] photos : earned) {
            for (int i = 0; i < photos[1]; i++) {
                backend.leaderboard.earn("conf", photos[0], "Post a photo");
            }
        }
        backend.leaderboard.earn("conf", 4, "Comment");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void ranksTheBackendsPlayersAndOpensThePointModalsOneAtATime() throws Exception {
        // Pausing the board makes the header open with the "paused" notice.
        backend.leaderboard.setActive("conf", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class);
        new GuideParams(7).setAsExtras(intent);
        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.leaderboardList);
        // Three rows: the podium header holding ranks one to three, then ranks four and five.
        waitFor(() -> list.getChildCount() == 3);

        List<String> top = texts(list.getChildAt(0));
        assertEquals("Points are paused for now.", top.get(0));
        assertEquals(top.toString(), "Ada Lovelace", ((TextView) list.getChildAt(0).findViewById(R.id.topOneName)).getText().toString());
        assertEquals("30 points", ((TextView) list.getChildAt(0).findViewById(R.id.topOneScore)).getText().toString());
        assertEquals("Bob Bell", ((TextView) list.getChildAt(0).findViewById(R.id.topTwoName)).getText().toString());
        assertEquals("Cy Chen", ((TextView) list.getChildAt(0).findViewById(R.id.topThreeName)).getText().toString());
        TextView dee = list.getChildAt(1).findViewById(R.id.name);
        // texts lists a row's texts in order: rank, name, points.
        assertEquals("[4, Dee Dunn, 5 points]", texts(list.getChildAt(1)).toString());
        assertTrue("own row bold", isBold(dee));
        assertEquals("own row linked", activity.getColor(R.color.app_bgd_link), dee.getCurrentTextColor());
        TextView eve = list.getChildAt(2).findViewById(R.id.name);
        assertEquals("[5, Eve Ek, 0 points]", texts(list.getChildAt(2)).toString());
        assertFalse(isBold(eve));
        assertEquals(activity.getColor(R.color.row_text_main), eve.getCurrentTextColor());

        // Both taps happen before any waiting, so the two modals are requested together and must
        // queue.
        list.getChildAt(0).findViewById(R.id.howToButton).performClick();
        list.getChildAt(1).performClick();
        waitFor(() -> fragment(activity, "PointValueModal") != null && texts(fragment(activity, "PointValueModal").getView()).contains("Comment"));
        assertTrue(texts(fragment(activity, "PointValueModal").getView()).contains("10 points"));
        // The history modal is absent until the point-values modal is closed.
        assertNull("waits its turn", fragment(activity, "EarningHistoryModal"));

        fragment(activity, "PointValueModal").getView().findViewById(R.id.modalClose).performClick();
        waitFor(() -> fragment(activity, "EarningHistoryModal") != null
                && texts(fragment(activity, "EarningHistoryModal").getView()).contains("Comment"));
        assertEquals("[My points, Comment, 5 points, Close]", texts(fragment(activity, "EarningHistoryModal").getView()).toString());
        fragment(activity, "EarningHistoryModal").getView().findViewById(R.id.modalClose).performClick();
        // Closing the second modal leaves no fragment with its tag.
        waitFor(() -> fragment(activity, "EarningHistoryModal") == null);
    }

    private static boolean isBold(TextView text) {
        // Either fake bold on the paint or the bold bit of the typeface style counts as bold.
        return text.getPaint().isFakeBoldText() || (text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0);
    }

    /**
     * The modals are found in the support fragment manager by tag.
     */
    private static Fragment fragment(AppCompatActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theFeedsSnapshotCardShowsTheTopScorersAndOpensTheLeaderboard() throws Exception {
        // The second scorer has an empty first name, and the card shows "Anonymous" instead of a
        // name. With only two entries, the third podium name is hidden.
        int snapshot = backend.feed.addLeaderboardSnapshot(7, "[{\"id\":\"1\",\"firstName\":\"Ada\",\"lastName\":\"Lovelace\",\"score\":30},"
                + "{\"id\":\"2\",\"firstName\":\"\",\"lastName\":\"Bell\",\"score\":20}]");
        for (int liker = 1; liker <= 3; liker++) {
            // Three likes, from users 1 to 3, so the card reads "3 likes".
            backend.feed.addLike("leaderboardsnapshot", snapshot, liker);
        }
        View card = NetworkingTestData.card(NetworkingTestData.openFeed(1), 0);

        assertEquals("Ada Lovelace", ((TextView) card.findViewById(R.id.topOneName)).getText().toString());
        assertEquals("30 points", ((TextView) card.findViewById(R.id.topOneScore)).getText().toString());
        assertEquals("Anonymous", ((TextView) card.findViewById(R.id.topTwoName)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.topThreeName).getVisibility());
        assertTrue(texts(card).contains("3 likes"));

        card.findViewById(R.id.viewLeaderboardButton).performClick();
        // The card starts the leaderboard through the application, so the start is read from the
        // application's shadow.
        Intent leaderboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(7, new GuideParams(leaderboard.getExtras()).getGuideId());
        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class, leaderboard).setup().get();
        RecyclerView list = activity.findViewById(R.id.leaderboardList);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Ada Lovelace", ((TextView) list.getChildAt(0).findViewById(R.id.topOneName)).getText().toString());
    }
}
