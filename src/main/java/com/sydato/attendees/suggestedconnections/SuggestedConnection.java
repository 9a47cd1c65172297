/*
 * A plain holder pairing an Attendee with the interests both people share. getMatchingInterests
 * never returns null: a missing list comes back as a new empty list, so callers can iterate it
 * directly.
 */
package com.sydato.attendees.suggestedconnections;

import com.sydato.models.Attendee;

import java.util.ArrayList;
import java.util.List;

/**
 * An attendee the server suggests connecting with, and the interests the two share.
 */
public class SuggestedConnection {
    private Attendee user;
    private List<String> matchingInterests;

    public SuggestedConnection(Attendee user, List<String> matchingInterests) {
        this.user = user;
        this.matchingInterests = matchingInterests;
    }

    public Attendee getUser() {
        return user;
    }

    public List<String> getMatchingInterests() {
        return matchingInterests != null ? matchingInterests : new ArrayList<>();
    }
}
