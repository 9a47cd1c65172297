/*
 * An immutable pair of a feed item and what happened to it. The item is typed as Object, so
 * receivers check its class before using it.
 */
package com.sydato.android.messaging.event;

/** Something happened to a feed item (a card, its photo, or a comment). */
public class FeedEvent {
    private final Object feedItem;
    private final EventType eventType;

    public FeedEvent(Object feedItem, EventType eventType) {
        this.feedItem = feedItem;
        this.eventType = eventType;
    }

    public Object getFeedItem() {
        return feedItem;
    }

    public EventType getEventType() {
        return eventType;
    }

    public enum EventType {
        LIKED, UNLIKED, DELETED, UPDATED_POST
    }
}
