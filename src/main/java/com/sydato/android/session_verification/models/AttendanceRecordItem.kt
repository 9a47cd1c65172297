package com.sydato.android.session_verification.models

import com.sydato.models.scanning.ScanAttendeeUser

/** One attendee's check-in to a session: when (epoch milliseconds) and whether it stands. */
data class AttendanceRecordItem(
    val id: Int,
    val attendee: ScanAttendeeUser,
    val timestamp: Long,
    val verified: Boolean
)
