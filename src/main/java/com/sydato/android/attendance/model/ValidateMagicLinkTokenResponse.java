/*
 * Nothing in the class assigns the fields, so they hold whatever deserialization fills in, and
 * stay null for keys the response omits.
 */
package com.sydato.android.attendance.model;

import com.sydato.models.User;

/** A valid magic link: the user it signs in, their token, and the address it opens. */
public class ValidateMagicLinkTokenResponse {

    private String gbUrl;
    private User user;
    private String jwt;

    public String getGbUrl() {
        return gbUrl;
    }

    public User getUser() {
        return user;
    }

    public String getJwt() {
        return jwt;
    }
}
