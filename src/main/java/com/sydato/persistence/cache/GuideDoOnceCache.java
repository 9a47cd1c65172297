/*
 * Keeps one private preferences file per guide that holds a true flag for each key already done.
 * Callers check hasDone before showing something and call setHasDoneOnce afterwards.
 */
package com.sydato.persistence.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers, a guide at a time, the things that are done only once (such as a first-run tip). */
public class GuideDoOnceCache {

    private final SharedPreferences preferences;

    public GuideDoOnceCache(Context context, String productIdentifier) {
        preferences = context.getSharedPreferences("do_once_" + productIdentifier, Context.MODE_PRIVATE);
    }

    public boolean hasDone(String key) {
        // A key that was never set reads as false.
        return preferences.getBoolean(key, false);
    }

    public void setHasDoneOnce(String key) {
        preferences.edit().putBoolean(key, true).apply();
    }
}
