/*
 * Holds an account's fields as loaded. Most are read-only; only avatar and legacyUserId have
 * setters. equals and hashCode look at id alone, so two copies of one account with different names
 * or avatars count as the same user in sets, maps and list lookups.
 */
package com.sydato.models;

import android.content.Context;

import java.io.Serializable;

/** A person with an account. */
public class User implements Serializable {

    private int id;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    /**
     * May be null when never set, as well as equal to Attendee.LEGACY_USER_ID_UNKNOWN.
     */
    private String legacyUserId;
    private AppProfile appProfile;
    private boolean changePasswordRequired;

    public User() {
    }

    public User(int id, String firstName, String lastName, String email, String avatar) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.avatar = avatar;
    }

    /** The user was made for them (e.g. by an invitation) and must choose their own password. */
    public boolean isChangePasswordRequired() {
        return changePasswordRequired;
    }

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

    /** The address of the user's picture, or null. */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** The user's id in the older account system; "unknown" when not known. */
    public String getLegacyUserId() {
        return legacyUserId;
    }

    public void setLegacyUserId(String legacyUserId) {
        this.legacyUserId = legacyUserId;
    }

    /** Position and company, or null. */
    public AppProfile getAppProfile() {
        return appProfile;
    }

    /** First and last name, as far as they are known. */
    public String getName(Context context) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        // Gives the same result as UserUtil.getName(first, last): trimming each part and then the
        // joined text drops the space when one part is missing, so first "Ann" and last null give
        // "Ann", and with both missing the result is "".
        return (first + " " + last).trim();
    }

    @Override
    public boolean equals(Object other) {
        // Only id counts, and instanceof User matches subclasses, so an Attendee equals a plain
        // User that has the same id.
        return other instanceof User && ((User) other).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which agrees with equals comparing ids only.
        return id;
    }
}
