/*
 * Declares the analytics events of session check-in: a record removed, the record list or the
 * scanner opened, and an attendee checked in. The enums hold the exact string each method is
 * reported as, so callers pass a constant rather than raw text.
 */
package com.sydato.android.session_verification.presenter

import com.sydato.models.scanning.ScanAttendeeUser

/** The events of checking attendees into sessions. */
interface AttendanceVerificationMetrics {

    /** How a check-in was removed. */
    enum class DeleteMethod(val value: String) {
        ATTENDANCE_RECORD("attendance_record")
    }

    /** How a check-in was made. */
    enum class VerificationMethod(val value: String) {
        SCAN("scan"),
        EMAIL("email")
    }

    fun onVerificationDeleted(sessionId: Long, attendee: ScanAttendeeUser, method: DeleteMethod)

    fun onAttendanceRecordViewed(sessionId: Long)

    fun onScannerViewed(sessionId: Long)

    fun onAttendeeVerified(sessionId: Long, attendee: ScanAttendeeUser, method: VerificationMethod)
}
