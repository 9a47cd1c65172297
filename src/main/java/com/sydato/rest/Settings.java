/*
 * Reads and writes the backend host in the default shared preferences, with a built-in fallback
 * when none is set.
 */
package com.sydato.rest;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class Settings {

    public static final String API_HOST_KEY = "api_host";

    /** The backend's base address, kept in the default shared preferences under {@link #API_HOST_KEY}. */
    public static String getAPIHost(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(API_HOST_KEY, "http://localhost:8080");
    }

    public static void setAPIHost(Context context, String host) {
        // RetrofitProvider reads the host on every call, so the change applies to the next api
        // built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(API_HOST_KEY, host).apply();
    }
}
