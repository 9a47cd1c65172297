package com.sydato.attendees;

import android.util.SparseBooleanArray;

/**
 * Whether the current user is publicly visible in each guide's attendee list, as last seen in
 * that list.
 */
public class CurrentUserPublicVisibilityEvents {
    private static final CurrentUserPublicVisibilityEvents INSTANCE = new CurrentUserPublicVisibilityEvents();

    private final SparseBooleanArray visibility = new SparseBooleanArray();

    public static CurrentUserPublicVisibilityEvents getInstance() {
        return INSTANCE;
    }

    public boolean isPubliclyVisible(int guideId) {
        return visibility.get(guideId, false);
    }

    public void setPubliclyVisible(int guideId, boolean publiclyVisible) {
        visibility.put(guideId, publiclyVisible);
    }
}
