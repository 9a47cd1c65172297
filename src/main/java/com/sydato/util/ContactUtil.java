/*
 * Builds mailto intents; ACTION_SENDTO with a mailto URI lets only apps that handle email answer
 * it.
 */
package com.sydato.util;

import android.content.Intent;
import android.net.Uri;

/** Intents for contacting people. */
public final class ContactUtil {

    private ContactUtil() {
    }

    /** An intent that writes an email to the address in the user's email app. */
    public static Intent getEmailIntent(String address) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
    }
}
