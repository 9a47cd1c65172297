/*
 * Pairs a view type with an attendee. The empty row and other rows that aren't people carry a null
 * attendee, and AttendeesAdapter relies on that to keep letter headers off them.
 */
package com.sydato.attendees;

import com.sydato.models.Attendee;

/**
 * One row of an attendee list: a person, or one of the rows around them. View types below 6 are
 * the rows that lead the list (hidden while searching); 12 and 13 are people rows.
 */
public class AttendeeAdapterItem {
    public static final int VIEW_TYPE_SUGGESTED_CONNECTIONS = 1;
    public static final int VIEW_TYPE_INCOMING_REQUESTS = 2;
    /**
     * The row AttendeesAdapter adds when no person passes its filters.
     */
    public static final int VIEW_TYPE_EMPTY = 7;
    public static final int VIEW_TYPE_ATTENDEE = 12;
    public static final int VIEW_TYPE_CONNECTION = 13;

    private final int viewType;
    private final Attendee attendee;

    public AttendeeAdapterItem(int viewType, Attendee attendee) {
        this.viewType = viewType;
        this.attendee = attendee;
    }

    public int getViewType() {
        return viewType;
    }

    public Attendee getAttendee() {
        return attendee;
    }
}
