/*
 * Drives PostDetailActivity against a BackendServer that NetworkingTestData starts before each
 * test and that is stopped after it. openPost seeds the backend with a post, two comments by
 * others, an optional own comment and some likes. It then builds the screen from a Post parsed
 * with Gson and waits until the comment list matches the backend. The tests click, long-press or
 * use toolbar menu items, then check both the views and the backend's stored comments, likes,
 * reports and deletions. User id 1 acts as the signed-in user throughout: own comments, likes and
 * reports are recorded under it.
 */
package com.sydato.android.feed;

import static com.sydato.attendees.NetworkingTestData.texts;
import static com.sydato.attendees.NetworkingTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.registration.LoginActivity;
import com.sydato.attendees.NetworkingTestData;
import com.sydato.models.AlbumPhoto;
import com.sydato.models.feed.card.Post;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A post of the guide "conf" (see NetworkingTestData) on its detail screen; Ada is signed in. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only the data it seeds.
     */
    private BackendServer backend;
    /**
     * Set by openPost or by the test itself; later clicks and assertions all refer to the latest
     * screen.
     */
    private PostDetailActivity activity;
    /**
     * The comment list that the waits and assertions poll.
     */
    private RecyclerView comments;
    /**
     * Id the backend gave the post in the latest openPost; comment, like and report lookups key on
     * it.
     */
    private int postId;
    /** A comment of Ada's on the post, when set. */
    private String ownComment;

    @Before
    public void setUp() throws Exception {
        backend = NetworkingTestData.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** Starts the screen on a post of the author with two comments, liked by the likers. */
    private void openPost(int authorId, String author, int... likers) throws InterruptedException {
        // The post itself is stored as a "guide" entry under guide 7, while its comments and likes
        // are keyed by kind "comment" and the post's id.
        postId = backend.feed.addComment("guide", 7, authorId, "Hello from the keynote");
        backend.feed.addComment("comment", postId, 3, "Great talk");
        backend.feed.addComment("comment", postId, 4, "Agreed");
        // Posted as user 1 after the two seeded comments, so it is the third row and the one the
        // signed-in user owns.
        if (ownComment != null) {
            backend.feed.addComment("comment", postId, 1, ownComment);
        }
        // The Post's likeCount below is set to the same number of likers, so the screen and the
        // backend agree.
        for (int liker : likers) {
            backend.feed.addLike("comment", postId, liker);
        }
        // The intent carries a Post built from JSON, as the feed would pass it; the author
        // argument is a JSON object spliced in.
        Post post = new Gson().fromJson("{\"id\":" + postId + ",\"likeCount\":" + likers.length + ",\"text\":\"Hello from the keynote\","
                + "\"createdAt\":\"2026-12-15T05:00:00Z\",\"author\":" + author + "}", Post.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra(PostDetailActivity.KEY_FEED_CARD, post);
        activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        comments = activity.findViewById(R.id.post_comments_recycler_view);
        // Counted from the backend, so with an own comment the wait expects three rows, otherwise
        // two.
        int count = backend.feed.commentTexts("comment", postId).size();
        // Comments load asynchronously; returning earlier would let the tests read an empty list.
        waitFor(() -> comments.getAdapter().getItemCount() == count);
    }

    @Test
    public void showsThePostWithItsCommentsAndLikesFromTheBackend() throws Exception {
        // Authored by user 2 and liked by users 3 and 4.
        openPost(2, NetworkingTestData.BOB, 3, 4);
        RecyclerView likers = activity.findViewById(R.id.postDetailLikesRecyclerView);
        // Likers load separately from comments, so they need their own wait.
        waitFor(() -> likers.getAdapter().getItemCount() == 2);

        List<String> shown = texts(activity.findViewById(R.id.postDetails));
        // "Like" rather than "Liked" shows because user 1 is not among the likers; "2 comments"
        // counts the two seeded comments.
        for (String text : Arrays.asList("Bob Bell", "Hello from the keynote", "Like", "2 comments", "Great talk", "Agreed")) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void commentsOfSignedInUsersArePostedAndOthersAreSentToLogIn() throws Exception {
        openPost(2, NetworkingTestData.BOB);
        EditText text = activity.findViewById(R.id.postDetailCommentText);
        View send = activity.findViewById(R.id.postDetailSendIcon);

        // Whitespace only: no comment is posted, as the backend's list below confirms by holding
        // just three texts.
        text.setText("   ");
        send.performClick();
        text.setText("Nice!");
        send.performClick();
        // Three rows: the two seeded comments plus the new one.
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Great talk", "Agreed", "Nice!"), backend.feed.commentTexts("comment", postId));
        assertTrue(texts(activity.findViewById(R.id.postDetails)).contains("3 comments"));
        // The input is emptied after a successful send.
        assertEquals("", text.getText().toString());

        // Clearing both the session data and the static current user signs the user out for the
        // screen's check.
        BaseSessionState.getInstance().setData(null);
        GlobalsUtil.CURRENT_USER = null;
        text.setText("Me too");
        send.performClick();
        // Sending while signed out shows a prompt instead of posting; confirming it opens the
        // login screen.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Still three: the comment typed while signed out never reached the backend.
        assertEquals(3, backend.feed.commentTexts("comment", postId).size());
    }

    @Test
    public void theGuidesFeedListsItsCardsNewestFirstAndTheirFootersOpenTheirDetails() throws Exception {
        // Seeded under guide 7 in this order: a post with one comment, a leaderboard snapshot, a
        // second post, then a photo post with one album photo comment.
        int keynote = backend.feed.addComment("guide", 7, 2, "Hello from the keynote");
        backend.feed.addComment("comment", keynote, 3, "Great talk");
        backend.feed.addLeaderboardSnapshot(7, "[{\"id\":\"1\",\"firstName\":\"Ada\",\"lastName\":\"Lovelace\",\"score\":30}]");
        backend.feed.addComment("guide", 7, 3, "Lunch is served");
        backend.feed.addPhotoPost(7, 1, 77, 5, "photo77.jpg", "Our booth");
        backend.feed.addComment("albumphoto", 77, 2, "Nice shot");
        RecyclerView feed = NetworkingTestData.openFeed(4);

        List<String> cards = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View card = NetworkingTestData.card(feed, i);
            // Leaderboard cards are recognised by their button, the others by their first two
            // texts, author and body.
            cards.add(card.findViewById(R.id.viewLeaderboardButton) != null ? "leaderboard" : texts(card).subList(0, 2).toString());
            // Every card's comment count starts an activity carrying a feed card extra.
            card.findViewById(R.id.feedCardCommentCount).performClick();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasExtra(PostDetailActivity.KEY_FEED_CARD));
        }
        // Newest first, the reverse of the order seeded above.
        assertEquals(Arrays.asList("[Ada Lovelace, Our booth]", "[Cy Chen, Lunch is served]", "leaderboard",
                "[Bob Bell, Hello from the keynote]"), cards);

        // Singular "1 comment" for the first post's single comment.
        assertTrue(texts(NetworkingTestData.card(feed, 3)).contains("1 comment"));
        // Card 0 is the photo post; its detail screen loads the album photo's comment, so photo
        // comments come through the same screen.
        NetworkingTestData.card(feed, 0).findViewById(R.id.feedCardCommentCount).performClick();
        activity = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView shown = activity.findViewById(R.id.post_comments_recycler_view);
        waitFor(() -> shown.getAdapter().getItemCount() == 1);
        assertTrue(texts(activity.findViewById(R.id.postDetails)).containsAll(Arrays.asList("Our booth", "Nice shot")));
    }

    @Test
    public void likeTogglesAndTheLikersOpenTheirList() throws Exception {
        // Attendees 5 to 12 of "conf" give the likers names for the list screen.
        for (int id = 5; id <= 12; id++) {
            backend.networking.addAttendee("conf", "{\"id\":" + id + ",\"firstName\":\"Guest" + id + "\",\"legacyUserId\":\"u" + id + "\"}");
        }
        // Ten likers: users 3 and 4 plus 5 to 12.
        openPost(2, NetworkingTestData.BOB, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        View like = activity.findViewById(R.id.postDetailLikeButton);
        // The like button is awaited before clicking because it only becomes visible later.
        waitFor(() -> like.getVisibility() == View.VISIBLE);

        // Each click toggles: the first adds user 1 to the backend's likers and shows "Liked", the
        // second removes it again.
        like.performClick();
        waitFor(() -> texts(like).contains("Liked"));
        assertTrue(backend.feed.likers("comment", postId).contains(1));
        like.performClick();
        waitFor(() -> texts(like).contains("Like"));
        assertFalse(backend.feed.likers("comment", postId).contains(1));

        RecyclerView likers = activity.findViewById(R.id.postDetailLikesRecyclerView);
        // More than one child means the avatars are laid out with the trailing overflow item.
        waitFor(() -> likers.getChildCount() > 1);
        // The last child is the overflow item, labelled with a "+" count of the likers not shown.
        View more = likers.getChildAt(likers.getChildCount() - 1);
        assertTrue(texts(more).get(0).startsWith("+"));
        more.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        UserLikesActivity userLikes = Robolectric.buildActivity(UserLikesActivity.class, list).setup().get();
        RecyclerView users = userLikes.findViewById(R.id.userLikesList);
        // The full list holds all ten likers, not just those shown as avatars.
        assertEquals(10, users.getAdapter().getItemCount());
        assertTrue(texts(users).contains("Cy Chen"));
    }

    @Test
    public void ownPostsAndCommentsAreDeletedAndOthersReported() throws Exception {
        // Set before openPost so the post gets an own comment, and cleared right after so the
        // later openPost in this test adds none.
        ownComment = "My own comment";
        // Authored by user 1, so the post is the signed-in user's own.
        openPost(1, NetworkingTestData.ADA);
        ownComment = null;

        // Index 2 is the own comment, added after the two seeded ones.
        View own = comments.getChildAt(2);
        // A long press on an own comment offers deletion; confirming removes it from the screen
        // and the backend.
        own.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Great talk", "Agreed"), backend.feed.commentTexts("comment", postId));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar offers delete on an own post; confirming deletes the post and closes the
        // screen.
        toolbar.getMenu().performIdentifierAction(R.id.feed_card_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertFalse(backend.feed.hasComment(postId));

        // A post by user 2 rebuilds the screen, so the toolbar is looked up again.
        openPost(2, NetworkingTestData.BOB);
        toolbar = activity.findViewById(R.id.toolbar);
        assertFalse("no delete on others' posts", toolbar.getMenu().findItem(R.id.feed_card_delete) != null);
        toolbar.getMenu().performIdentifierAction(R.id.feed_card_report, 0);
        waitFor(() -> !backend.feed.reports().isEmpty());
        // Reports are recorded as kind:id by reporter, here user 1.
        assertEquals(Arrays.asList("comment:" + postId + " by 1"), backend.feed.reports());
    }

    @Test
    public void albumPhotosShowTheirCommentsAndTheirOwnerDeletesThem() throws Exception {
        // Photo 77 is owned by user 1 and has one comment from user 2.
        backend.feed.addPhoto(77, 1);
        backend.feed.addComment("albumphoto", 77, 2, "Nice shot");
        AlbumPhoto photo = new Gson().fromJson("{\"id\":77,\"albumId\":5,\"username\":\"Ada Lovelace\",\"url\":\"photo77.jpg\","
                + "\"uploaded\":" + System.currentTimeMillis() + ",\"author\":" + NetworkingTestData.ADA + "}", AlbumPhoto.class);
        // The album photo extra instead of a feed card makes the same screen show a photo and its
        // comments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra(PostDetailActivity.KEY_ALBUM_PHOTO, photo);
        activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        comments = activity.findViewById(R.id.post_comments_recycler_view);
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        List<String> shown = texts(activity.findViewById(R.id.postDetails));
        assertTrue(shown.toString(), shown.contains("Ada Lovelace") && shown.contains("Nice shot"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The owner gets a delete item and no report item.
        assertFalse(toolbar.getMenu().findItem(R.id.photo_report) != null);
        toolbar.getMenu().performIdentifierAction(R.id.photo_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertFalse(backend.feed.hasPhoto(77));
    }

    @Test
    public void longPressCopiesThePostText() throws Exception {
        openPost(2, NetworkingTestData.BOB);
        // A long press on the post opens a list dialog whose first entry copies the text.
        activity.findViewById(R.id.postContainer).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the post's text, without author or counts.
        assertEquals("Hello from the keynote", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
