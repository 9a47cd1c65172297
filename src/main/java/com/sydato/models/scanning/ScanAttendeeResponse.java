/*
 * Holds a check-in answer as loaded. The two constants are the only status strings this class
 * gives meaning to; every other status counts as not attending.
 */
package com.sydato.models.scanning;

/**
 * The server's answer to a check-in: the attendee, whether they are now checked in
 * ({@link #STATUS_VERIFIED}), were already ({@link #STATUS_ALREADY_VERIFIED}) or can't be (another
 * status, e.g. the session is full), and the session's capacity after it.
 */
public class ScanAttendeeResponse {

    public static final String STATUS_VERIFIED = "verified";
    public static final String STATUS_ALREADY_VERIFIED = "already_verified";

    private ScanAttendeeUser attendee;
    private String status;
    private SessionCapacityUpdate capacity;

    public ScanAttendeeUser getAttendee() {
        return attendee;
    }

    public String getStatus() {
        return status;
    }

    public SessionCapacityUpdate getCapacity() {
        return capacity;
    }

    /** The attendee is checked into the session (now or before). */
    public boolean isAttending() {
        // Calling equals on the constants means a null status gives false rather than throwing.
        // Any other string also gives false.
        return STATUS_VERIFIED.equals(status) || STATUS_ALREADY_VERIFIED.equals(status);
    }
}
