/*
 * Keeps a random UUID in private preferences so the same id comes back for the installation.
 */
package com.sydato.rest;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the app tells the server about this installation.
 */
public class ApiUtils {

    private static final String PREFERENCES = "api";
    private static final String UUID_KEY = "uuid";

    /** A random id made on first use and kept for the installation. */
    public static synchronized String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(UUID_KEY, null);
        // The method is synchronized, so two first calls cannot make two different ids. The
        // in-memory preferences hold the new value at once, before apply writes it to disk.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }
}
