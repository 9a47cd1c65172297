/*
 * Maps feed objects to the content-type names the server uses. getContentTypeForObject sorts an
 * object by its class into a ContentType, and getContentTypeStringForObject looks that value up in
 * sContentTypeMap, which the static block fills once when the class loads. An object of no known
 * class yields null at both steps.
 */
package com.sydato.models;

import com.sydato.models.feed.Photo;
import com.sydato.models.feed.card.AdminPost;
import com.sydato.models.feed.card.Comment;
import com.sydato.models.feed.card.LeaderboardSnapshot;
import com.sydato.models.feed.card.Post;
import com.sydato.models.feed.card.Sponsor;

import java.util.EnumMap;
import java.util.Map;

/** Names the kinds of things the server keeps, as its content types do. */
public class NaturalKey {

    /**
     * SESSION has a server name in the map, but no class maps to it in getContentTypeForObject, so
     * a SESSION value must be set directly.
     */
    public enum ContentType {
        COMMENT, ALBUM_PHOTO, PHOTO, SESSION, ADMIN_POST, SPONSOR, LEADERBOARD_SNAPSHOT
    }

    /** Each content type as the server names it. */
    public static final Map<ContentType, String> sContentTypeMap = new EnumMap<>(ContentType.class);

    static {
        // Every ContentType needs an entry here; a value left out would make
        // getContentTypeStringForObject return null for it.
        sContentTypeMap.put(ContentType.COMMENT, "comment");
        sContentTypeMap.put(ContentType.ALBUM_PHOTO, "albumphoto");
        sContentTypeMap.put(ContentType.PHOTO, "photo");
        sContentTypeMap.put(ContentType.SESSION, "session");
        sContentTypeMap.put(ContentType.ADMIN_POST, "adminpost");
        sContentTypeMap.put(ContentType.SPONSOR, "sponsor");
        sContentTypeMap.put(ContentType.LEADERBOARD_SNAPSHOT, "leaderboardsnapshot");
    }

    /** An attendee's post is a top-level comment of the guide's stream. */
    public static ContentType getContentTypeForObject(Object object) {
        // Post and Comment share COMMENT, so the server name does not tell them apart. The checks
        // run in order, so an object that matches two of these classes takes the first.
        if (object instanceof Post || object instanceof Comment) {
            return ContentType.COMMENT;
        } else if (object instanceof AdminPost) {
            return ContentType.ADMIN_POST;
        } else if (object instanceof Sponsor) {
            return ContentType.SPONSOR;
        } else if (object instanceof LeaderboardSnapshot) {
            return ContentType.LEADERBOARD_SNAPSHOT;
        } else if (object instanceof Photo) {
            return ContentType.PHOTO;
        } else if (object instanceof AlbumPhoto) {
            return ContentType.ALBUM_PHOTO;
        }
        // A null argument falls through to here too, since instanceof is false for null.
        return null;
    }

    public static String getContentTypeStringForObject(Object object) {
        ContentType contentType = getContentTypeForObject(object);
        return contentType == null ? null : sContentTypeMap.get(contentType);
    }
}
