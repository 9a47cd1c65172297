/*
 * A single shared instance checks an HTTP status code and opens the login screen for a result when
 * the code is 401.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;

import com.sydato.android.registration.LoginActivity;

/** Sends the user to sign in again when the server no longer knows their session. */
public class SSOUtil {
    /**
     * Created with the class, so getInstance always returns this same object.
     */
    private static final SSOUtil INSTANCE = new SSOUtil();

    public static SSOUtil getInstance() {
        return INSTANCE;
    }

    /** A 401 from the server starts the sign-in; its result comes back with the request code. */
    public void checkAndInitiateSSOLogin(int httpCode, Activity activity, Context context, int requestCode) {
        // Any other code, success included, does nothing.
        if (httpCode == 401) {
            LoginActivity.startForResult(activity, requestCode);
        }
    }
}
