/*
 * Builds display names from first and last name parts, treating null and blank parts as missing.
 */
package com.sydato.models.util;

import android.content.Context;

import com.sydato.android.R;

/** How users' names are shown. */
public class UserUtil {

    /** "First Last", leaving out a missing part. */
    public static String getName(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        // Trims each part, then the joined text: first " Ann " with last "" gives "Ann", and two
        // blank parts give "".
        return (first + " " + last).trim();
    }

    /** As {@link #getName(String, String)}, or "Anonymous user" when both parts are missing. */
    public static String getName(Context context, String firstName, String lastName) {
        String name = getName(firstName, lastName);
        // The string resource is used only when the result is empty, so one present part is enough
        // to show a real name.
        return name.isEmpty() ? context.getString(R.string.ANONYMOUS_USER) : name;
    }

    /** The first name, or the last name when there is no first name. */
    public static String getFirstNameForDisplay(String firstName, String lastName) {
        if (firstName != null && !firstName.trim().isEmpty()) {
            return firstName.trim();
        }
        // A null or blank first name ends up here; when both parts are missing the result is "",
        // not the anonymous text.
        return lastName == null ? "" : lastName.trim();
    }
}
