/*
 * Holds only the attendee fields a check-in shows, read-only. It is not a User, so it has no
 * equals by id and no getName; UserUtil.getName can build a name from its parts.
 */
package com.sydato.models.scanning;

/** The attendee that a check-in (scan or email) found. */
public class ScanAttendeeUser {

    private int id;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }
}
