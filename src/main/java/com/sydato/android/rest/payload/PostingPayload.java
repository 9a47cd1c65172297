/*
 * Request body of FeedApi.createComment. The guide is its product identifier, and the content type
 * is stored as a string rather than the enum.
 */
package com.sydato.android.rest.payload;

import com.sydato.models.NaturalKey;

/** A new comment: on which object (by content type and id) of which guide, by whom, saying what. */
public class PostingPayload {
    private final String guide;
    private final String contentType;
    private final int objectId;
    private final String text;
    private final int user;
    private final String imageUrl;

    public PostingPayload(String productIdentifier, NaturalKey.ContentType contentType, int objectId, String text,
                          int userId, String imageUrl) {
        this.guide = productIdentifier;
        // Map.get gives null for a content type that the map lacks.
        this.contentType = NaturalKey.sContentTypeMap.get(contentType);
        this.objectId = objectId;
        this.text = text;
        this.user = userId;
        this.imageUrl = imageUrl;
    }
}
