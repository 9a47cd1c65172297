/*
 * Holds the picked location in a final field. Unlike the guide events, it doesn't extend Event.
 */
package com.sydato.android.schedule.adhoc;

import com.sydato.persistence.guide.GuideLocation;

/**
 * Posted when the user picks a location in the location picker.
 */
public class GuideLocationSelectedEvent {

    private final GuideLocation location;

    public GuideLocationSelectedEvent(GuideLocation location) {
        this.location = location;
    }

    public GuideLocation getLocation() {
        return location;
    }
}
