package com.sydato.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each tracked event is written
 * to the log with the id of the owner it belongs to.
 */
public final class AnalyticsTrackerUtil {

    private AnalyticsTrackerUtil() {
    }

    public static void trackEvent(TrackerEvent event, long ownerId) {
        Log.i("Analytics", event.getEvent() + " " + event.getProperties() + " owner=" + ownerId);
    }
}
