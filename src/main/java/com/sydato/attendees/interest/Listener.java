/*
 * The callback through which InterestHelper reports its result on the main thread; InterestHelper
 * always passes a non-null list.
 */
package com.sydato.attendees.interest;

import com.sydato.models.Interest;

import java.util.List;

/**
 * Receives the guide's attendee interests once {@link InterestHelper} has loaded them.
 */
public interface Listener {
    void onInterestDataFetched(List<Interest> results);
}
