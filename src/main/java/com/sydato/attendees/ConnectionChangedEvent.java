package com.sydato.attendees;

import com.sydato.models.User;
import com.sydato.util.eventbus.Event;

/**
 * Posted after a connect, cancel, accept or decline has changed a user's connection status.
 */
public class ConnectionChangedEvent extends Event {
    private final User user;

    public ConnectionChangedEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
