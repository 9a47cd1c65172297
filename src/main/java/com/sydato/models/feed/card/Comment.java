/*
 * Holds one comment as loaded, read-only, with its author as a User. It is Serializable but not a
 * FeedCard, so it parcels only inside its Posting's JSON.
 */
package com.sydato.models.feed.card;

import com.sydato.models.User;

import java.io.Serializable;
import java.util.Date;

/** A comment on a post or photo. */
public class Comment implements Serializable {
    private int id;
    private int objectId;
    private String text;
    private User author;
    private Date createdAt;

    public int getId() {
        return id;
    }

    /** The id of the post or photo commented on. */
    public int getObjectId() {
        return objectId;
    }

    public String getText() {
        return text;
    }

    public User getAuthor() {
        return author;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object other) {
        // Two comments are equal when their ids match, whatever their text, so a reloaded copy
        // finds the old one in a Posting's comment list.
        return other instanceof Comment && ((Comment) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
