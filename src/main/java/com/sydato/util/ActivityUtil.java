/*
 * Gathers static helpers for activities and fragments: reading numeric extras, locking and
 * unlocking orientation, copying intent extras into fragment arguments, and classifying screens by
 * their configuration.
 */
package com.sydato.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Small helpers shared by activities and fragments. */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * A number among the extras, kept as a long or as text (as the router passes a link's query
     * values); -1 when absent.
     */
    public static long getLong(String key, Bundle extras) {
        Object value = extras == null ? null : extras.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Text is parsed: an Integer 5 gives 5 and the string "42" gives 42. Text that is not a
        // whole number throws NumberFormatException, and a null bundle counts as absent.
        return value == null ? -1L : Long.parseLong(value.toString());
    }

    /** Keeps the activity in the orientation it has now. */
    public static void lockActivityOrientation(Activity activity) {
        // SCREEN_ORIENTATION_LOCKED holds whatever orientation the screen has now;
        // unlockOrientation hands the choice back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Puts the activity's intent extras into the fragment's arguments, keeping those it has. */
    public static void transferExtras(Activity activity, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        Bundle extras = activity.getIntent().getExtras();
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        if (extras != null) {
            // putAll overwrites on equal keys, so an extra replaces an argument of the same name.
            arguments.putAll(extras);
        }
        fragment.setArguments(arguments);
    }

    /** A large tablet (600dp or wider at its smallest) held in landscape. */
    public static boolean isLargeTabletLandscapeMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so a 600dp tablet passes the size
        // test in either orientation and the orientation test decides.
        return configuration.smallestScreenWidthDp >= 600
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A screen less than 360dp wide at its smallest. */
    public static boolean isSmallScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }
}
