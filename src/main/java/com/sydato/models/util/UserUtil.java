package com.sydato.models.util;

import android.content.Context;
import android.text.TextUtils;

/** How a person's name is written. */
public class UserUtil {

    /** First and last name joined by a space; either may be missing. */
    public static String getName(Context context, String firstName, String lastName) {
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            name.append(firstName.trim());
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName.trim());
        }
        return name.toString();
    }
}
