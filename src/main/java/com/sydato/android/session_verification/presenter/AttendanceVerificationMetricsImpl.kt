/*
 * Turns each check-in event into a tracker event with a fixed name and a session_id property.
 * Deletions and check-ins also carry the attendee id and the method's string value. All four
 * events go through track, which builds the event and hands it to AnalyticsTrackerUtil.
 */
package com.sydato.android.session_verification.presenter

import com.sydato.analytics.AnalyticsTrackerUtil
import com.sydato.analytics.TrackerEventBuilder
import com.sydato.models.scanning.ScanAttendeeUser

/** Sends the check-in events to the app's analytics tracker. */
class AttendanceVerificationMetricsImpl : AttendanceVerificationMetrics {

    /**
     * session_id is always added first and the vararg pairs follow in order, so the two "viewed"
     * events carry only the session id.
     */
    private fun track(event: String, sessionId: Long, vararg properties: Pair<String, Any>) {
        val builder = TrackerEventBuilder().setEvent(event).addProperty("session_id", sessionId)
        properties.forEach { builder.addProperty(it.first, it.second) }
        AnalyticsTrackerUtil.trackEvent(builder.build())
    }

    override fun onVerificationDeleted(sessionId: Long, attendee: ScanAttendeeUser,
                                       method: AttendanceVerificationMetrics.DeleteMethod) =
        track("AttendanceVerificationDeleted", sessionId, "attendee_id" to attendee.id, "method" to method.value)

    override fun onAttendanceRecordViewed(sessionId: Long) = track("AttendanceRecordViewed", sessionId)

    override fun onScannerViewed(sessionId: Long) = track("AttendanceScannerViewed", sessionId)

    override fun onAttendeeVerified(sessionId: Long, attendee: ScanAttendeeUser,
                                    method: AttendanceVerificationMetrics.VerificationMethod) =
        track("AttendeeVerified", sessionId, "attendee_id" to attendee.id, "method" to method.value)
}
