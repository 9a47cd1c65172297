/*
 * Static helpers that write key-value notes as warnings and caught throwables as errors to the
 * Android log under one tag.
 */
package com.sydato.crashlogger;

import android.util.Log;

/** Records what led to a fault: keyed notes and caught exceptions, in the log. */
public class CrashLogger {

    private static final String TAG = "CrashLogger";

    public static void setString(String key, String value) {
        Log.w(TAG, key + ": " + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }
}
