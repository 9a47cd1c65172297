/*
 * Answers questions about the signed-in account from the global current user and the current
 * space. Each check returns false on missing input instead of throwing: no current user, a null
 * user, no current space, or a null email.
 */
package com.sydato.android.util;

import android.content.Context;
import android.util.Patterns;

import com.sydato.models.User;
import com.sydato.persistence.Space;
import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.persistence.util.GlobalsUtil;

/** Facts about the signed-in account. */
public final class AccountUtil {

    private AccountUtil() {
    }

    public static boolean isCurrentUser(Context context, User user) {
        // Users are matched by id alone, so a separate object for the same account still counts as
        // the current user.
        return GlobalsUtil.CURRENT_USER != null && user != null && GlobalsUtil.CURRENT_USER.getId() == user.getId();
    }

    /** The app is open in a space whose people all sign in through its own single sign-on. */
    public static boolean isGatedSSOClient() {
        Space space = SpacesManager.get().getCurrentSpace();
        return space != null && space.isGatedSsoSpace();
    }

    /** Whether the text is an email address. */
    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
