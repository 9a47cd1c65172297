/*
 * Writes each analytics event as one info line of the Android log under the tag below, with the
 * owner's id appended when the event is credited to one.
 */
package com.sydato.analytics;

import android.util.Log;

/** Records the app's analytics events (to the log; no analytics service is bundled). */
public class AnalyticsTrackerUtil {

    private static final String TAG = "Analytics";

    public static void trackEvent(TrackerEvent event) {
        Log.i(TAG, event.toString());
    }

    /** An event of a guide, credited to the guide's owner. */
    public static void trackEvent(TrackerEvent event, long ownerId) {
        Log.i(TAG, event + " owner=" + ownerId);
    }
}
