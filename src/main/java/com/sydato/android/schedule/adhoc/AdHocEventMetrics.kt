/*
 * Writes one info line to the log per event.
 */
package com.sydato.android.schedule.adhoc

import android.util.Log
import java.util.Date

/**
 * Records what the user does with personal meetings: an event name per action, for the guide,
 * with the meeting's start when there is one. The app's analytics service can't be had here, so
 * each event goes to the log.
 */
class AdHocEventMetrics {

    fun trackAdHocEvent(guideId: Long, eventName: String, startDate: Date?) {
        // Example: name "Created", guide 5 and start 1000 give "Created guide=5 start=1000".
        // Without a start, only the name and guide are written.
        Log.i(TAG, "$eventName guide=$guideId" + (startDate?.let { " start=${it.time}" } ?: ""))
    }

    companion object {
        private const val TAG = "AdHocEventMetrics"
    }
}
