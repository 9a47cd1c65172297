package com.sydato.android.util;

import android.util.Patterns;

/** Facts about the signed-in account. */
public final class AccountUtil {

    private AccountUtil() {
    }

    /** Whether the text is an email address. */
    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
