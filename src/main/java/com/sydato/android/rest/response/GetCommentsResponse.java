/*
 * Response of FeedApi.getComments. A missing list reads as a new empty list, so callers need no
 * null check.
 */
package com.sydato.android.rest.response;

import com.sydato.models.feed.card.Comment;

import java.util.ArrayList;
import java.util.List;

/** The comments of a post or photo, oldest first. */
public class GetCommentsResponse {
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments != null ? comments : new ArrayList<>();
    }
}
