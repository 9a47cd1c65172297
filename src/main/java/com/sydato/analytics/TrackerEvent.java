/*
 * Holds one built event: a name and an ordered, read-only property map; toString gives the text
 * that AnalyticsTrackerUtil logs.
 */
package com.sydato.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One analytics event: its name and properties. */
public class TrackerEvent {

    private final String event;
    private final Map<String, Object> properties;

    TrackerEvent(String event, Map<String, Object> properties) {
        this.event = event;
        // Copies the builder's map, so later addProperty calls on the same builder don't change
        // this event; the copy keeps insertion order.
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public String getEvent() {
        return event;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return event + " " + properties;
    }
}
