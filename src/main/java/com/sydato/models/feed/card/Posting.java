/*
 * Adds the shared social state to a feed card: its id, its like count, whether the user likes it,
 * and its comments. Likes and comments have setters, so they can change on the card after it is
 * loaded.
 */
package com.sydato.models.feed.card;

import java.util.ArrayList;
import java.util.List;

/** A card people can like and comment on. */
public abstract class Posting extends FeedCard {
    private int id;
    private int likeCount;
    private boolean liked;
    private List<Comment> comments;

    public int getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /** Whether the signed-in user likes it. */
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<Comment> getComments() {
        // Created lazily, so getComments never returns null and additions stay on the card; after
        // setComments(null), the next call creates a fresh empty list.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
