/*
 * An immutable record that a photo was removed, carrying the photo's id and its album's id.
 */
package com.sydato.android.messaging.event;

/** Something happened to a photo of an album. */
public class PhotoEvent {
    private final int photoId;
    private final int albumId;
    private final EventType eventType;

    public PhotoEvent(int photoId, int albumId, EventType eventType) {
        this.photoId = photoId;
        this.albumId = albumId;
        this.eventType = eventType;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public enum EventType {
        /**
         * DELETED is the only kind.
         */
        DELETED
    }
}
