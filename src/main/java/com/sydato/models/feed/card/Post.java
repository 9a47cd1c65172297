/*
 * Holds one attendee post, read-only. NaturalKey files it under COMMENT. Its photo, when present,
 * keeps its own like count apart from the post's.
 */
package com.sydato.models.feed.card;

import com.sydato.models.User;
import com.sydato.models.feed.Photo;

import java.util.Date;

/** An attendee's post: text, or a photo with a caption. */
public class Post extends Posting {
    private User author;
    private String text;
    private Photo photo;
    private Date createdAt;

    public User getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    /** The photo of a photo post, or null. */
    public Photo getPhoto() {
        return photo;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
