/*
 * There are only two constants, so any other right has no value here.
 */
package com.sydato.models;

/** What a user may do in a guide beyond attending it. */
public enum GBPermission {
    MOBILE_ADMIN,
    GUIDE_VERIFY_ATTENDEE
}
