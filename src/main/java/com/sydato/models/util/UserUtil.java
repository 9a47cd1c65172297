package com.sydato.models.util;

import android.content.Context;
import android.text.TextUtils;

/** Shows users. */
public final class UserUtil {

    private UserUtil() {
    }

    /** "First Last", as far as they are known. */
    public static String getName(Context context, String firstName, String lastName) {
        String first = TextUtils.isEmpty(firstName) ? "" : firstName.trim();
        String last = TextUtils.isEmpty(lastName) ? "" : lastName.trim();
        return (first + " " + last).trim();
    }
}
