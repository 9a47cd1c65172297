/*
 * Carries one flag on the event bus; the flag is fixed in the constructor and subscribers read it
 * through isShow.
 */
package com.sydato.attendees;

import com.sydato.util.eventbus.Event;

/**
 * Asks for the current user's public-visibility prompt to be shown (true) or hidden (false).
 */
public class TogglePublicVisibilityEvent extends Event {
    private final boolean show;

    public TogglePublicVisibilityEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
