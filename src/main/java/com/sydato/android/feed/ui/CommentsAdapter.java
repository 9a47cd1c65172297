/*
 * Holds a list of comments and binds each to a comment row: text, time, author name and avatar.
 * Taps on the name or avatar go to the profile callback given at construction. The owner fills the
 * list with setAllItems and then adds or removes single comments. Each change sends the matching
 * RecyclerView notification, so only the touched rows redraw. A long press on a row written by the
 * signed-in user asks to confirm deletion; once the comment is deleted, a DELETED feed event is
 * posted on the default EventBus for other screens to react to.
 */
package com.sydato.android.feed.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.feed.card.Comment;
import com.sydato.rest.rest.RetrofitProvider;
import com.sydato.ui.component.DateTimeTextView;
import com.sydato.ui.util.ActionBarUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post or photo: author, text and time. A tap on the author opens their profile;
 * a long press on one's own comment offers to delete it.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private final PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback;
    /**
     * Owned by the adapter: setAllItems copies into it rather than keeping the caller's list, so
     * later changes to that list don't reach the rows.
     */
    private final List<Comment> comments = new ArrayList<>();
    private CommentsListener commentsListener;

    public CommentsAdapter(PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback) {
        this.onUserClickedCallback = onUserClickedCallback;
    }

    public void setCommentsListener(CommentsListener commentsListener) {
        this.commentsListener = commentsListener;
    }

    /**
     * A null list empties the adapter. The listener is told after the notification, so it already
     * sees the new item count.
     */
    public void setAllItems(List<Comment> newComments) {
        comments.clear();
        if (newComments != null) {
            comments.addAll(newComments);
        }
        notifyDataSetChanged();
        if (commentsListener != null) {
            commentsListener.onCommentsLoaded();
        }
    }

    public void addItem(Comment comment) {
        comments.add(comment);
        // New comments always go to the end; e.g. with 4 comments the new one is inserted at
        // position 4.
        notifyItemInserted(comments.size() - 1);
    }

    public void removeItem(Comment comment) {
        // Matches by equals and removes only the first match; a comment not in the list changes
        // nothing and sends no notification.
        int position = comments.indexOf(comment);
        if (position != -1) {
            comments.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        View itemView = holder.itemView;
        TextView author = itemView.findViewById(R.id.commentAuthor);
        ImageView avatar = itemView.findViewById(R.id.commentAvatar);
        ((TextView) itemView.findViewById(R.id.commentText)).setText(comment.getText());
        if (comment.getCreatedAt() != null) {
            ((DateTimeTextView) itemView.findViewById(R.id.commentTime)).setDate(comment.getCreatedAt());
        }
        if (comment.getAuthor() != null) {
            author.setText(comment.getAuthor().getName(itemView.getContext()));
            ActionBarUtil.setAvatarThumbnail(itemView.getContext(), avatar, comment.getAuthor().getAvatar(),
                    comment.getAuthor().getFirstName(), true);
            View.OnClickListener openProfile = view -> onUserClickedCallback.onUserClicked(comment.getAuthor());
            author.setOnClickListener(openProfile);
            avatar.setOnClickListener(openProfile);
        }
        // The long-press listener is set or cleared on every bind because rows are recycled:
        // without the else branch, a row that once showed the user's own comment would still offer
        // to delete another author's comment.
        if (AccountUtil.isCurrentUser(itemView.getContext(), comment.getAuthor())) {
            itemView.setOnLongClickListener(view -> {
                // The delete call for this comment's id is built here and handed to the
                // confirmation, together with a callback that posts the DELETED event.
                FeedUtil.confirmDelete(view.getContext(), R.string.DELETE_COMMENT_CONFIRM,
                        RetrofitProvider.newBuilderApi(FeedApi.class).deleteComment(comment.getId()),
                        () -> EventBus.getDefault().post(new FeedEvent(comment, FeedEvent.EventType.DELETED)));
                // Returning true consumes the long press, so no other long-click handling runs.
                return true;
            });
        } else {
            itemView.setOnLongClickListener(null);
        }
    }

    public interface CommentsListener {
        void onCommentsLoaded();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
