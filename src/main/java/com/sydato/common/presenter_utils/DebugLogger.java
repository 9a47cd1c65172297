/*
 * Sends messages, optionally with a throwable's stack trace, to the debug log under the Guidebook
 * tag.
 */
package com.sydato.common.presenter_utils;

import android.util.Log;

/** Writes debug messages to the log. */
public class DebugLogger {

    private static final String TAG = "Guidebook";

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void log(String message, Throwable error) {
        Log.d(TAG, message, error);
    }
}
