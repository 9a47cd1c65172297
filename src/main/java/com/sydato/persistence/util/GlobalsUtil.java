package com.sydato.persistence.util;

import com.sydato.models.User;

/** The app's current state, shared by its screens. */
public class GlobalsUtil {

    /** The signed-in user, or null. */
    public static User CURRENT_USER;
}
