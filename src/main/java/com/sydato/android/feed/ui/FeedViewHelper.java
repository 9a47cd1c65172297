/*
 * Static helpers that fill parts of a feed card's view from model objects, so every screen that
 * shows a card fills it the same way. Each helper hides the views it has nothing for, so a
 * recycled view doesn't keep content it has no data for. setFeedCardContent fills the text and
 * picture. configureFeedCardFooter shows like and comment counts for Posting cards. The other two
 * fill the author's profile line and a leaderboard card.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.feed.PostDetailActivity;
import com.sydato.android.leaderboard.LeaderboardUserItem;
import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.AppProfile;
import com.sydato.models.feed.card.AdminPost;
import com.sydato.models.feed.card.FeedCard;
import com.sydato.models.feed.card.LeaderboardSnapshot;
import com.sydato.models.feed.card.Post;
import com.sydato.models.feed.card.Posting;
import com.sydato.util.router.UriLauncher;

import java.util.ArrayList;
import java.util.List;

/** Fills the views that feed cards and the post detail screen share. */
public final class FeedViewHelper {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private FeedViewHelper() {
    }

    /** "Position, company", or nothing shown when neither is known. */
    public static void setAppProfileText(AppProfile appProfile, TextView view) {
        // Example: position "Lead" and company "Studio" give "Lead, Studio"; only one of them
        // gives that one alone; neither, or a null profile, gives an empty list, and the view is
        // hidden.
        List<String> parts = new ArrayList<>();
        if (appProfile != null && !TextUtils.isEmpty(appProfile.getPosition())) {
            parts.add(appProfile.getPosition());
        }
        if (appProfile != null && !TextUtils.isEmpty(appProfile.getCompany())) {
            parts.add(appProfile.getCompany());
        }
        view.setText(TextUtils.join(", ", parts));
        view.setVisibility(parts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The snapshot's top scorers, one line each, in the container (a vertical LinearLayout). */
    public static void setLeaderboardContent(View container, LeaderboardSnapshot snapshot) {
        LinearLayout lines = (LinearLayout) container;
        // Clears the lines of an earlier bind first, so rebinding a recycled container doesn't
        // stack the scorers twice.
        lines.removeAllViews();
        // A null scorer list is treated as empty; the container is still made visible, with no
        // lines.
        List<LeaderboardUserItem> scorers = snapshot.getTopScorers() != null ? snapshot.getTopScorers() : new ArrayList<>();
        for (int i = 0; i < scorers.size(); i++) {
            LeaderboardUserItem scorer = scorers.get(i);
            TextView line = new TextView(container.getContext());
            // A scorer without a first name is shown under the anonymous label instead of a first
            // and last name.
            String name = TextUtils.isEmpty(scorer.getFirstName())
                    ? container.getContext().getString(R.string.LEADERBOARD_ANONYMOUS)
                    : container.getContext().getString(R.string.LEADERBOARD_FIRST_LAST_NAME, scorer.getFirstName(), scorer.getLastName());
            line.setText(container.getContext().getString(R.string.LEADERBOARD_LINE, i + 1, name,
                    container.getContext().getString(R.string.LEADERBOARD_SCORE, scorer.getScore())));
            lines.addView(line);
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The card's text and picture under the root: the text of a post (or, for other cards, the
     * text given), the picture at the address, opening the click address when tapped.
     */
    public static void setFeedCardContent(View root, Object card, String imageUrl, String text, String clickUrl,
                                          PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback) {
        // For Post and AdminPost the card's own text wins and the text argument is ignored; any
        // other card shows the argument.
        String body = card instanceof Post ? ((Post) card).getText()
                : card instanceof AdminPost ? ((AdminPost) card).getText() : text;
        TextView textView = root.findViewById(R.id.feedCardText);
        textView.setText(body);
        textView.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);

        ImageView imageView = root.findViewById(R.id.feedCardImage);
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(root.getContext()).load(imageUrl).into(imageView);
        }
        // With no click address the listener is cleared, so a recycled image no longer opens an
        // earlier card's address. If no launcher handles the address, the exception is dropped and
        // the tap does nothing.
        imageView.setOnClickListener(TextUtils.isEmpty(clickUrl) ? null : view -> {
            try {
                UriLauncher.launch(clickUrl, view.getContext());
            } catch (UriLauncher.LauncherNotFoundException ignored) {
            }
        });
    }

    /**
     * The card's footer: its likes and comments, shown with reactions only; the comments open the
     * card's detail screen.
     */
    public static void configureFeedCardFooter(RecyclerView.ViewHolder holder, FeedCard card, boolean showReactions,
                                               PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback) {
        View footer = holder.itemView.findViewById(R.id.feedCardFooter);
        // The footer shows only when reactions are wanted and the card is a Posting; other cards
        // return right after hiding it.
        footer.setVisibility(showReactions && card instanceof Posting ? View.VISIBLE : View.GONE);
        if (!(card instanceof Posting)) {
            return;
        }
        Posting posting = (Posting) card;
        // getQuantityString picks the plural form by count, so one like and several likes get
        // their own wording; the count is also passed as the format argument.
        Context context = holder.itemView.getContext();
        ((TextView) footer.findViewById(R.id.feedCardLikeCount)).setText(
                context.getResources().getQuantityString(R.plurals.LIKES, posting.getLikeCount(), posting.getLikeCount()));
        TextView comments = footer.findViewById(R.id.feedCardCommentCount);
        comments.setText(context.getResources().getQuantityString(R.plurals.COMMENTS,
                posting.getComments().size(), posting.getComments().size()));
        // Tapping the comment count opens the detail screen with the whole card as an extra.
        comments.setOnClickListener(view -> context.startActivity(
                new Intent(context, PostDetailActivity.class).putExtra(PostDetailActivity.KEY_FEED_CARD, card)));
    }
}
