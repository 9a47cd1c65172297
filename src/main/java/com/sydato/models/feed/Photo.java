/*
 * Holds one photo: its id, album, like state, address and an Image of its sizes. Only likeCount
 * and liked can change after loading, and they have separate setters, so a caller that toggles a
 * like must update both.
 */
package com.sydato.models.feed;

import java.io.Serializable;

/** The photo of a photo post; it belongs to one of the guide's albums. */
public class Photo implements Serializable {
    private int id;
    private int albumId;
    private int likeCount;
    private boolean liked;
    private String url;
    private Image image;

    public int getId() {
        return id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }

    /** The photo's sizes. */
    public static class Image implements Serializable {
        /**
         * Both image and this URL can be null, since neither has a setter, so
         * getImage().getLargeUrl() needs both checked.
         */
        private String largeUrl;

        public String getLargeUrl() {
            return largeUrl;
        }
    }
}
