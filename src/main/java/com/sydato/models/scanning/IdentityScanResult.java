/*
 * Pairs the attendee id read from a badge with the badge's text. Both fields are final and set
 * once in the constructor, and the id is a long, unlike ScanAttendeeUser's int id.
 */
package com.sydato.models.scanning;

/** An attendee's badge code read by the scanner: whose it is, and the code itself. */
public class IdentityScanResult {

    private final long attendeeId;
    private final String code;

    public IdentityScanResult(long attendeeId, String code) {
        this.attendeeId = attendeeId;
        this.code = code;
    }

    public long getAttendeeId() {
        return attendeeId;
    }

    /** The whole text of the badge, as the server issued it. */
    public String getCode() {
        return code;
    }
}
